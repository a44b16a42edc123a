/*
 * Holds optional extra fields for a collected record, where -1 means unset.
 */
package com.obvavex.base.model.collection

import androidx.annotation.Keep
import com.obvavex.base.model.entity.IEntity

@Keep
data class ExtensionModel(
    var bannerId: Long = -1,    // 幻灯片ID
    var bannerType: Int = -1,    // 幻灯片类型
    var bannerName: String = "",    // 幻灯片名称
    var masterId: Long = -1,    // 父ID
    var targetUid: Long = -1,    // 被访问者UID
    var position: Int = -1,    // 组件位置
    var duration: Long = -1
) : IEntity
