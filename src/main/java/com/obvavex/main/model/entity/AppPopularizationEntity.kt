package com.obvavex.main.model.entity

import com.obvavex.base.model.entity.IEntity

/**
 * 应用推广实体类
 * @property authKey 推广KEY值
 */
data class AppPopularizationEntity(
    val authKey: String,
) : IEntity
