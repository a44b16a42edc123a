/*
 * Immutable record holding a title, an image URL and a target URL.
 */
package com.obvavex.base.model.entity

data class CircleEntity(
    val title: String,
    val imgUrl: String,
    val url: String
) : IEntity
