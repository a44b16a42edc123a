/*
 * Holds three monetary amounts as a data entity.
 */
package com.obvavex.user.model.entity

import androidx.annotation.Keep

import com.obvavex.base.model.entity.IEntity

@Keep
data class EarnEntity(
    val withdraw: Double,
    val income: Double,
    val frozen: Double
) : IEntity {
    /**
     * Recomputed on every read; for example, 10.0 + 5.0 + 2.5 gives 17.5.
     */
    val totalIncome: Double get() = withdraw + income + frozen
}
