/*
 * Join-group request of type 5 whose join-group object is read from and written back into a bundle
 * alongside the base request fields.
 */
package model;

import base.BaseRequest;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.JoinGroupObject;

/**
 * 入群请求对象
 */
public class JoinGroupRequest extends BaseRequest {

    public JoinGroupObject joinGroup;

    public JoinGroupRequest(Bundle bundle) {
        super(bundle);
        fromBundle(bundle);
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        this.joinGroup = JoinGroupObject.unserialize(bundle);
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        // A null join-group object is skipped, so only the base fields are written.
        if (joinGroup != null) {
            this.joinGroup.serialize(bundle);
        }
    }
}
