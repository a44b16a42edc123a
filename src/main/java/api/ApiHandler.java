/*
 * Contract for an object that reports which abilities it supports and processes incoming intents,
 * record requests and ability responses, each returning a boolean result.
 */
package api;

import sdk.ability.AbilityUtils;

import handler.ResultCallback;

import android.content.Intent;

import com.bytedance.sdk.open.douyin.model.OpenRecord;

public interface ApiHandler {

    /**
     * 是否支持某个能力
     */
    boolean isSupported(int abilityType);

    /**
     * handle intent
     */
    boolean handleIntent(Intent intent, ResultCallback callback);

    /**
     * handle request
     */
    boolean handleRequest(OpenRecord.Request request);

    /**
     * handle response
     */
    boolean handleResponse(AbilityUtils.AbilityDataRequest request);
}
