/*
 * Receives decoded objects: requests and responses arrive through separate methods.
 */
package handler;

import base.BaseRequest;
import base.BaseResponse;

public interface ResultCallback {
    void onRequest(BaseRequest request);

    void onResponse(BaseResponse response);
}
