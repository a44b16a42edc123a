/*
 * Stores account data as a Room row keyed by userId, and converts it to UserInfoEntity by a JSON
 * round trip.
 */
package com.obvavex.base.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.obvavex.base.util.gDefault
import com.obvavex.base.util.toJson

@Entity(tableName = "base_user")
class BaseUser : IEntity {
    @PrimaryKey
    var userId: Long = -1

    var subAccountId: Long = -1    // 子账号ID
    var productUserId: Long = -1    // 走产品登录的用户ID
    var authUserId: Long = -1    //  走渠道登录的用户ID

    var accountType: String = ""
    var nickName: String = ""
    var headerImage: String = ""
    var userToken: String = ""

    var subUserRegist: Boolean = false    // 是否子账号用户
    var productUserRegist: Boolean = false    // 是否产品登录用户
    var mysteryMen: Boolean = false    // 是否神秘男士
    var develop: Boolean = false    //是否开发人员


    fun convertEntity(): UserInfoEntity {
        // Only fields whose JSON names match UserInfoEntity carry over to it.
        val jsonValue = this.toJson()
        val entity = if (jsonValue.isNullOrBlank()) {
            null
        } else {
            gDefault.fromJson(jsonValue, UserInfoEntity::class.java)
        }
        // Blank JSON or a null parse falls back to a new default entity, so this never returns
        // null.
        return entity ?: UserInfoEntity()
    }

}
