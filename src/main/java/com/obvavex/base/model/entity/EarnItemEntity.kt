/*
 * Immutable record pairing remarkTitle with douYinPagePath and miniId.
 */
package com.obvavex.base.model.entity

data class EarnItemEntity(
    val remarkTitle: String,
    val douYinPagePath: String,
    val miniId: String
) : IEntity
