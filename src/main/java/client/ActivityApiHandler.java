/*
 * Routes traffic between one activity and the remote app. Outgoing: handleRequest and
 * handleResponse check support through DouyinCheckHelper, then send writes the request and client
 * key into a Bundle and starts the remote activity in the package the helper reports. Incoming:
 * handleIntent reads KEY_TYPE from the extras and passes the bundle to the dispatcher the
 * constructor registered for that code.
 */
package client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import api.ApiHandler;
import base.BaseRequest;
import handler.Dispatcher;
import handler.ResultCallback;
import sdk.ability.AbilityDispatcher;
import sdk.ability.AbilityUtils;

import com.bytedance.sdk.open.aweme.base.BaseCheckHelperImpl;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

/**
 * Sends requests from an activity to the Douyin app and hands the intents that come back to the
 * dispatcher of their type.
 */
public class ActivityApiHandler implements ApiHandler {
    public static final String KEY_CLIENT_KEY = "_bytedance_params_client_key";

    private final Activity activity;
    private final String clientKey;
    private final DouyinCheckHelper checkHelper;
    /**
     * Keyed by the KEY_TYPE value; each dispatcher is shared by two codes and receives the code in
     * dispatch to tell them apart.
     */
    private final SparseArray<Dispatcher> dispatchers = new SparseArray<>();

    public ActivityApiHandler(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
        this.checkHelper = new DouyinCheckHelper(activity);
        GroupApiHandler group = new GroupApiHandler();
        RecordApiHandler record = new RecordApiHandler();
        AbilityDispatcher ability = new AbilityDispatcher();
        dispatchers.put(5, group);
        dispatchers.put(6, group);
        dispatchers.put(7, record);
        dispatchers.put(8, record);
        dispatchers.put(9, ability);
        dispatchers.put(10, ability);
    }

    @Override
    public boolean isSupported(int abilityType) {
        return checkHelper.isCommonAbilitySupported(abilityType);
    }

    @Override
    public boolean handleIntent(Intent intent, ResultCallback callback) {
        // A null intent, missing extras or an unmapped type all give false, meaning the intent was
        // not handled here.
        if (intent == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        // A bundle without KEY_TYPE reads as 0, which has no dispatcher, so the result is false.
        int type = extras.getInt(BaseRequest.KEY_TYPE);
        Dispatcher dispatcher = dispatchers.get(type);
        return dispatcher != null && dispatcher.dispatch(type, extras, callback);
    }

    @Override
    public boolean handleRequest(OpenRecord.Request request) {
        // Short-circuits: a null request or an unsupported install returns false without building
        // an intent.
        return request != null && checkHelper.isShareRecordSupported()
                && send(request, BaseCheckHelperImpl.REMOTE_SHARE_RECORD_ACTIVITY);
    }

    @Override
    public boolean handleResponse(AbilityUtils.AbilityDataRequest request) {
        return request != null && checkHelper.isCommonAbilitySupported(request.abilityType)
                && send(request, BaseCheckHelperImpl.REMOTE_COMMON_ABILITY_ACTIVITY);
    }

    private boolean send(BaseRequest request, String remoteActivity) {
        if (!request.checkArgs()) {
            return false;
        }
        // Overwrites any callerPackage the request carried with this app's own package.
        request.callerPackage = activity.getPackageName();
        Bundle bundle = new Bundle();
        request.toBundle(bundle);
        // Added after toBundle, so the extras hold type, caller fields and client key together.
        bundle.putString(KEY_CLIENT_KEY, clientKey);
        String packageName = checkHelper.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName,
                checkHelper.buildComponentClassName(packageName, remoteActivity)));
        intent.putExtras(bundle);
        // A start failure, such as no matching activity being installed, is reported as false
        // instead of thrown.
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
