package bitmap.decode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates instances via reflection, passing a {@link android.graphics.Bitmap.Config} to the
 * constructor when one is given.
 *
 * @param <T> The type of object to create using reflection.
 */
public class ReflectiveFactory<T> implements Factory<T> {
    private final Class<? extends T> clazz;
    private final Bitmap.Config config;

    public ReflectiveFactory(@NonNull final Class<? extends T> clazz) {
        // A null config makes create() use the no-argument constructor.
        this(clazz, null);
    }

    public ReflectiveFactory(@NonNull final Class<? extends T> clazz, final Bitmap.Config config) {
        this.clazz = clazz;
        this.config = config;
    }

    @Override
    @NonNull
    public T create() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Without a config, the class needs an accessible no-argument constructor. With one, it
        // needs a public constructor taking Bitmap.Config.
        if (config == null)
            return clazz.newInstance();
        return clazz.getConstructor(Bitmap.Config.class).newInstance(config);
    }
}
