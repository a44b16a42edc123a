/*
 * Data entity carrying a single invitation code, kept from shrinking by @Keep.
 */
package com.obvavex.user.model.entity

import androidx.annotation.Keep

import com.obvavex.base.model.entity.IEntity

@Keep
data class UserRecommendEntity(
    val invitationCode: String
) : IEntity
