/*
 * Routes an incoming Bundle to a callback by numeric type: 9 is parsed as an ability data request
 * and sent to onRequest, 10 as an ability state response sent to onResponse. It returns true only
 * when the parsed object passes checkArgs; null inputs give false.
 */
package sdk.ability;

import handler.Dispatcher;
import handler.ResultCallback;

import android.os.Bundle;

public class AbilityDispatcher implements Dispatcher {
    @Override
    public boolean dispatch(int type, Bundle bundle, ResultCallback handler) {
        if (bundle == null || handler == null) {
            return false;
        }
        if (type == 9) {
            AbilityUtils.AbilityDataRequest request = new AbilityUtils.AbilityDataRequest(bundle);
            if (request.checkArgs()) {
                handler.onRequest(request);
                return true;
            }
            return false;
        }
        // Any type other than 9 or 10 ends here and is rejected without reading the bundle.
        if (type != 10) {
            return false;
        }
        AbilityUtils.AbilityStateResponse response = new AbilityUtils.AbilityStateResponse(bundle);
        if (response.checkArgs()) {
            handler.onResponse(response);
            return true;
        }
        return false;
    }
}
