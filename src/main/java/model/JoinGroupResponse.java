package model;

import client.BaseResponseModel;

import android.os.Bundle;

/**
 * 入群功能返回对象
 */
public class JoinGroupResponse extends BaseResponseModel {

    /**
     * Every field is filled from the bundle by the inherited fromBundle.
     */
    public JoinGroupResponse(Bundle bundle) {
        fromBundle(bundle);
    }
}
