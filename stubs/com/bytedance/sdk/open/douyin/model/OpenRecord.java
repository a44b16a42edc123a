// Stand-in for the Douyin open SDK's record-share request and response (not served by any
// registry), on the project's own base.BaseRequest and base.BaseResponse.
package com.bytedance.sdk.open.douyin.model;

import android.os.Bundle;

import base.BaseRequest;
import base.BaseResponse;

import com.bytedance.sdk.open.aweme.base.MicroAppInfo;

public class OpenRecord {

    public static class Request extends BaseRequest {
        public MicroAppInfo mMicroAppInfo;

        public Request() {
        }

        public Request(Bundle bundle) {
            super(bundle);
        }

        @Override
        public int getType() {
            return 7;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            mMicroAppInfo = MicroAppInfo.unserialize(bundle);
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            if (mMicroAppInfo != null) {
                mMicroAppInfo.serialize(bundle);
            }
        }
    }

    public static class Response extends BaseResponse {
        public Response(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return 8;
        }
    }
}
