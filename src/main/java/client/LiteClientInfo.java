/*
 * Holds the app ID reported through AppInfo, a settable redirect URI, and a fixed package name for
 * the lite app.
 */
package client;

import info.AppInfo;

public class LiteClientInfo implements AppInfo {
    private final String appId;

    private String redirectUri = null;


    public LiteClientInfo(String appId) {
        this.appId = appId;
    }


    @Override
    public String getAppId() {
        return appId;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getLitePackageName() {
        return "com.ss.android.ugc.aweme.lite";
    }
}
