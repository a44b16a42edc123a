/*
 * Routes action 7 to a record request and action 8 to a record response built from the extras,
 * handing either to the callback once its argument check passes.
 */
package client;

import handler.Dispatcher;
import handler.ResultCallback;

import base.BaseResponse;

import android.os.Bundle;

import com.bytedance.sdk.open.douyin.model.OpenRecord;

public class RecordApiHandler implements Dispatcher {

    @Override
    public boolean dispatch(int action, Bundle extras, ResultCallback callback) {
        if (extras == null || callback == null) {
            return false;
        }
        // Any other action, including the join-group actions 5 and 6, gives false, as do null
        // input and failed checks.
        if (action == 7) {
            OpenRecord.Request req = new OpenRecord.Request(extras);
            if (req.checkArgs()) {
                callback.onRequest(req);
                return true;
            }
            return false;
        } else if (action == 8) {
            BaseResponse resp = new OpenRecord.Response(extras);
            if (resp.checkArgs()) {
                callback.onResponse(resp);
                return true;
            }
            return false;
        }
        return false;
    }
}
