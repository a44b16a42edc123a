// Stand-in for the Douyin open SDK's mini-app card (not served by any registry).
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public class MicroAppInfo {
    private static final String KEY_PREFIX = "_aweme_open_sdk_params_micro_app_";

    public String appId;
    public String appTitle;
    public String description;
    public String appUrl;

    public void serialize(Bundle bundle) {
        bundle.putString(KEY_PREFIX + "id", appId);
        bundle.putString(KEY_PREFIX + "title", appTitle);
        bundle.putString(KEY_PREFIX + "description", description);
        bundle.putString(KEY_PREFIX + "url", appUrl);
    }

    public static MicroAppInfo unserialize(Bundle bundle) {
        if (!bundle.containsKey(KEY_PREFIX + "id")) {
            return null;
        }
        MicroAppInfo info = new MicroAppInfo();
        info.appId = bundle.getString(KEY_PREFIX + "id");
        info.appTitle = bundle.getString(KEY_PREFIX + "title");
        info.description = bundle.getString(KEY_PREFIX + "description");
        info.appUrl = bundle.getString(KEY_PREFIX + "url");
        return info;
    }
}
