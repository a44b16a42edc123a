/*
 * Supplies the package name, signature and auth API level that the base check helper uses, then
 * answers support questions by requiring the app to be installed and a given remote activity to
 * support a required API level.
 */
package client;

import sdk.ability.AbilityUtils;

import util.ComponentNames;

import android.content.Context;

import com.bytedance.sdk.open.aweme.base.BaseCheckHelperImpl;

/**
 * 检查抖音是否安装，以及已安装的抖音版本是否支持指定的能力
 */
public class DouyinCheckHelper extends BaseCheckHelperImpl {

    public DouyinCheckHelper(Context context) {
        super(context);
    }

    @Override
    protected int getAuthRequestApi() {
        return 1;
    }

    @Override
    public String getPackageName() {
        return "com.ss.android.ugc.aweme";
    }

    @Override
    public String getSignature() {
        return "aea615ab910015038f73c47e45d21466";
    }

    @Override
    public String buildComponentClassName(String packageName, String className) {
        return ComponentNames.buildClassName(packageName, className);
    }

    /**
     * 已安装的抖音是否支持通过 FileProvider 分享
     *
     * @return true 支持
     */
    @Override
    public boolean isShareSupportFileProvider() {
        // Sharing through a FileProvider needs the auth entry activity to support API level 7;
        // installation is checked first, so an absent app gives false.
        return isAppInstalled() && isAppSupportAPI(getPackageName(), getRemoteAuthEntryActivity()
                , 7);
    }


    public boolean isCommonAbilitySupported(int abilityType) {
        // The ability type is converted before the check, so the level compared is the converted
        // value, not the raw argument.
        int api = AbilityUtils.toAbilityType(abilityType);
        return isAppInstalled() && isAppSupportAPI(getPackageName(), REMOTE_COMMON_ABILITY_ACTIVITY, api);
    }

    public boolean isShareRecordSupported() {
        return isAppInstalled() && isAppSupportAPI(getPackageName(), REMOTE_SHARE_RECORD_ACTIVITY,
                1);
    }
}
