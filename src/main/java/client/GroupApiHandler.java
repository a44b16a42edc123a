/*
 * Turns the extras into a join-group request for action 5 or a join-group response for action 6,
 * passing it to the callback only when its arguments check out.
 */
package client;

import handler.Dispatcher;
import handler.ResultCallback;

import base.BaseRequest;
import base.BaseResponse;

import model.JoinGroupRequest;
import model.JoinGroupResponse;

import android.os.Bundle;

public class GroupApiHandler implements Dispatcher {

    @Override
    public boolean dispatch(int action, Bundle extras, ResultCallback callback) {
        // Returns true only when the callback was invoked; null input, an unknown action or a
        // failed argument check all give false.
        if (extras == null || callback == null) {
            return false;
        }
        if (action == 5) {
            BaseRequest req = new JoinGroupRequest(extras);
            if (req.checkArgs()) {
                callback.onRequest(req);
                return true;
            }
            return false;
        } else if (action == 6) {
            BaseResponse resp = new JoinGroupResponse(extras);
            if (resp.checkArgs()) {
                callback.onResponse(resp);
                return true;
            }
            return false;
        }
        return false;
    }
}
