/*
 * JSON user record whose defaults, id -1 and empty texts, fail isReal.
 */
package com.obvavex.base.model.entity

data class UserInfoEntity(
    var userId: Long = -1,
    var nickName: String = "",
    var headerImage: String = ""
) : IEntity {
    /**
     * A user the server knows, as opposed to the empty placeholder.
     */
    fun isReal() = userId > 0
}
