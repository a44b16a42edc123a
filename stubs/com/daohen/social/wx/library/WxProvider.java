// Stand-in for the WeChat sharing library (WeChat is the host; not served by any registry): it
// logs what it was asked to share.
package com.daohen.social.wx.library;

import android.graphics.Bitmap;
import android.util.Log;

public class WxProvider {
    private static final WxProvider INSTANCE = new WxProvider();

    public static WxProvider get() {
        return INSTANCE;
    }

    public void shareWebpage(String url, String title, String description, Bitmap thumb, boolean timeline) {
        Log.i("WxProvider", "share " + url + " title=" + title + " thumb="
                + (thumb == null ? "none" : thumb.getWidth() + "x" + thumb.getHeight()) + " timeline=" + timeline);
    }
}
