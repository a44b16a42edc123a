// Stand-in for the Douyin open SDK's group-join payload (not served by any registry).
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public class JoinGroupObject {
    private static final String KEY_GROUP_ID = "_aweme_open_sdk_params_group_id";

    public String groupId;

    public void serialize(Bundle bundle) {
        bundle.putString(KEY_GROUP_ID, groupId);
    }

    public static JoinGroupObject unserialize(Bundle bundle) {
        JoinGroupObject object = new JoinGroupObject();
        object.groupId = bundle.getString(KEY_GROUP_ID);
        return object;
    }
}
