/*
 * Holds the two Bundle-backed message types for the ability exchange, plus a helper that maps
 * business types to ability types. The request reads and writes state, ability type and data under
 * fixed keys, while the response carries only state and ability type. Both add their keys on top
 * of the base class's fromBundle and toBundle. Their getType values, 9 and 10, are what
 * AbilityDispatcher matches on.
 */
package sdk.ability;

import base.BaseResponse;
import base.BaseRequest;

import android.annotation.SuppressLint;
import android.os.Bundle;

public class AbilityUtils {

    public static class AbilityDataRequest extends BaseRequest {
        public String data;
        public int abilityType;
        public String state;

        public AbilityDataRequest() {
        }

        /**
         * Parsing runs in the constructor, so a null bundle throws here instead of reaching
         * checkArgs.
         */
        public AbilityDataRequest(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public boolean checkArgs() {
            // A missing type key makes getInt return 0, so a bundle without it is rejected; only
            // positive types go on to the base checks.
            if (abilityType <= 0) {
                return false;
            }
            return super.checkArgs();
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            state = bundle.getString("_aweme_open_sdk_params_ability_state");
            abilityType = bundle.getInt("__aweme_open_sdk_params_ability_type");
            data = bundle.getString("__aweme_open_sdk_params_ability_data");
        }

        @Override
        public int getType() {
            // Must differ from AbilityStateResponse's 10; AbilityDispatcher routes type 9 to
            // onRequest.
            return 9;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            // The caller package is written in addition to what the base class writes, and this
            // class's fromBundle does not read it back.
            bundle.putString("_bytedance_params_type_caller_package", callerPackage);
            bundle.putString("_aweme_open_sdk_params_ability_state", state);
            bundle.putInt("__aweme_open_sdk_params_ability_type", abilityType);
            bundle.putString("__aweme_open_sdk_params_ability_data", data);
        }
    }

    public static class AbilityStateResponse extends BaseResponse {
        public int abilityType;
        public String state;

        public AbilityStateResponse(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        @SuppressLint({"MissingSuperCall"})
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            state = bundle.getString("_aweme_open_sdk_params_ability_state");
            abilityType = bundle.getInt("__aweme_open_sdk_params_ability_type");
        }

        @Override
        public int getType() {
            return 10;
        }

        @Override
        @SuppressLint({"MissingSuperCall"})
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_aweme_open_sdk_params_ability_state", state);
            bundle.putInt("__aweme_open_sdk_params_ability_type", abilityType);
        }
    }

    // Maps a business type to its ability type; unknown types map to Integer.MAX_VALUE.
    public static int toAbilityType(int businessType) {
        if (businessType != 1 && businessType != 2) {
            // Example: 1 or 2 give 1, 3 gives 2, and 0 or 4 give Integer.MAX_VALUE.
            return businessType != 3 ? Integer.MAX_VALUE : 2;
        }
        return 1;
    }
}
