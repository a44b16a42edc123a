/*
 * Join-group response of type 6, filled from the given bundle at construction.
 */
package model;

import base.BaseResponse;

import android.os.Bundle;

/**
 * 入群功能返回对象
 */
public class JoinGroupResponse extends BaseResponse {

    public JoinGroupResponse(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public int getType() {
        return 6;
    }
}
