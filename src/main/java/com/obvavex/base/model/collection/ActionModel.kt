/*
 * Describes one user action to be collected, and stamps the creation time and the current uid when
 * the object is built.
 */
package com.obvavex.base.model.collection

import androidx.annotation.Keep
import com.obvavex.base.model.PublicPrefs
import com.obvavex.base.model.entity.IEntity
import com.obvavex.base.util.DateTimeUtils

@Keep
data class ActionModel(
    var actionName: String = "",    // 操作名称
    var businessType: String = "",    // 业务类型
    var actionType: String = "",    // 操作类型
    var pageName: String = "",    // 页面名称
    var entityName: String = "",    // 功能实体名称
    var extendTag: String = ""    // 扩展标记
) : IEntity {
    /**
     * These are declared in the body, so equals, hashCode, toString and copy ignore them, and copy
     * reads them again.
     */
    val time: String = DateTimeUtils.getCurrentDateTime()
    val uid: Long = PublicPrefs.getCurrentUid()
}
