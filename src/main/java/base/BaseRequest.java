/*
 * Requests travel as Bundle extras: toBundle writes the subclass's getType under KEY_TYPE with the
 * two caller fields, and fromBundle reads only the caller fields back, so a receiver reads
 * KEY_TYPE itself to choose a subclass.
 */
package base;

import android.os.Bundle;

/**
 * A request between this app and the Douyin app, carried in an intent's extras.
 */
public abstract class BaseRequest {
    public static final String KEY_TYPE = "_bytedance_params_type";
    public static final String KEY_CALLER_PACKAGE = "_bytedance_params_type_caller_package";
    public static final String KEY_CALLER_LOCAL_ENTRY = "_bytedance_params_from_entry";

    public String callerPackage;
    public String callerLocalEntry;

    public BaseRequest() {
    }

    public BaseRequest(Bundle bundle) {
        // A subclass override of fromBundle runs here, before that subclass's own field
        // initializers.
        fromBundle(bundle);
    }

    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }

    public void fromBundle(Bundle bundle) {
        callerPackage = bundle.getString(KEY_CALLER_PACKAGE);
        callerLocalEntry = bundle.getString(KEY_CALLER_LOCAL_ENTRY);
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putString(KEY_CALLER_PACKAGE, callerPackage);
        bundle.putString(KEY_CALLER_LOCAL_ENTRY, callerLocalEntry);
    }
}
