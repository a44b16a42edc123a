package com.obvavex.base.model

/**
 * 标记接口
 */
interface ModelMarker
