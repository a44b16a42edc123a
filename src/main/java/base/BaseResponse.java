/*
 * Responses write the same KEY_TYPE as BaseRequest and carry the error code and message under
 * their own keys; fromBundle reads only those two back.
 */
package base;

import android.os.Bundle;

/**
 * A response from the Douyin app, carried in an intent's extras.
 */
public abstract class BaseResponse {
    public static final String KEY_ERROR_CODE = "_bytedance_params_error_code";
    public static final String KEY_ERROR_MSG = "_bytedance_params_error_msg";

    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }

    public void fromBundle(Bundle bundle) {
        // A bundle with no error code gives 0.
        errorCode = bundle.getInt(KEY_ERROR_CODE);
        errorMsg = bundle.getString(KEY_ERROR_MSG);
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseRequest.KEY_TYPE, getType());
        bundle.putInt(KEY_ERROR_CODE, errorCode);
        bundle.putString(KEY_ERROR_MSG, errorMsg);
    }
}
