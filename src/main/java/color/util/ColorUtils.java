package color.util;

public class ColorUtils {

    // True when the weighted brightness is above 200
    public static boolean isLight(int color){
        return brightness(color) > 200;
    }

    // Weighted RGB sum; the weights add up to 128, so the shift yields 0-255
    public static int brightness(int color) {
        // Alpha bits are masked off; white 0xFFFFFF gives (255*128)>>7 = 255.
        return (((color & 0x00ff0000 )>> 16) * 38 + ((color & 0x0000ff00)>>8) * 75 + (color & 0x000000ff) * 15) >> 7;
    }
}
