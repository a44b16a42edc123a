// Stand-in for the Douyin open SDK's check helper (not served by any registry). The Douyin app is
// the host: this asks PackageManager whether it is installed and whether its activity declares a
// high enough API level in the meta-data "douyin_open_api".
package com.bytedance.sdk.open.aweme.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public abstract class BaseCheckHelperImpl {
    public static final String REMOTE_AUTH_ENTRY_ACTIVITY = "openauthorize.AwemeAuthorizedActivity";
    public static final String REMOTE_SHARE_RECORD_ACTIVITY = "share.SystemShareActivity";
    public static final String REMOTE_COMMON_ABILITY_ACTIVITY = "openability.CommonAbilityActivity";
    public static final String META_API_LEVEL = "douyin_open_api";

    protected final Context context;

    public BaseCheckHelperImpl(Context context) {
        this.context = context;
    }

    protected abstract int getAuthRequestApi();

    public abstract String getPackageName();

    public abstract String getSignature();

    public abstract String buildComponentClassName(String packageName, String className);

    public abstract boolean isShareSupportFileProvider();

    public String getRemoteAuthEntryActivity() {
        return REMOTE_AUTH_ENTRY_ACTIVITY;
    }

    public boolean isAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAppSupportAPI(String packageName, String activity, int api) {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(
                    new ComponentName(packageName, buildComponentClassName(packageName, activity)),
                    PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getInt(META_API_LEVEL, 0) >= api;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
