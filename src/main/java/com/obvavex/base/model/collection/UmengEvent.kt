/*
 * Names analytics events and sends them through MobclickAgent, using each constant's name as the
 * event id.
 */
package com.obvavex.base.model.collection

import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.model.HostConfig
import com.umeng.analytics.MobclickAgent

enum class UmengEvent(
) {
    MsgGujiBBH5;


    @JvmOverloads
    fun click(map: Map<String, String>? = null) {
        // Events are sent only when isDebug() returns true; otherwise both methods return early.
        if (!HostConfig.isDebug()) {
            return
        }
        // A null or empty map sends the bare event, with no attributes.
        if (map == null || map.isEmpty()) {
            MobclickAgent.onEvent(AndroidUtils.application, name)
        } else {
            MobclickAgent.onEvent(AndroidUtils.application, name, map)
        }
    }

    fun calculate(map: Map<String, String>, value: Int) {
        if (!HostConfig.isDebug()) {
            return
        }
        MobclickAgent.onEventValue(AndroidUtils.application, name, map, value)
    }
}
