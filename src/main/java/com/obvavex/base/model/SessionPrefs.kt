/*
 * Keeps the logged-in session (user, token and action list) in a preferences file named per user.
 * Each value is cached in memory and read from storage when the cache is empty. Setters write
 * through to whichever file is current, and logout clears the values before moving to the shared
 * file.
 */
package com.obvavex.base.model

import com.obvavex.base.library.SpHelper
import com.obvavex.base.model.collection.ActionModel
import com.obvavex.base.model.entity.UserInfoEntity
import com.obvavex.base.util.gDefault
import com.obvavex.base.util.toJson
import com.obvavex.base.util.ListParameterizedType

/**
 * The file name is fixed from PublicPrefs.currentUid when this object is first loaded. After
 * logout, switchName moves storage to "ObvaVex_SP_0".
 */
object SessionPrefs : SpHelper("ObvaVex_SP_${PublicPrefs.getCurrentUid()}") {

    var sessionId: Long = 0

        get() {
            // Any value of zero or below is replaced by the current uid, and after logout both are
            // 0, so the getter keeps returning 0.
            if (field <= 0L) {
                field = PublicPrefs.getCurrentUid()
            }
            return field
        }
        private set


    var userInfo: UserInfoEntity? = null
        get() {
            // An entity that is not real is treated like a missing one and is reloaded from
            // storage.
            if (field == null || !field!!.isReal()) {
                val userInfoJson = getString("acc_userInfo")
                field = if (userInfoJson.isNullOrBlank()) null else gDefault.fromJson(userInfoJson, UserInfoEntity::class.java)
            }
            return field
        }
        set(userInfo) {
            field = userInfo
            putString("acc_userInfo", userInfo.toJson())
        }

    var accessToken: String = ""
        get() {
            // A blank token is read from storage again on every access, so an empty value costs
            // one lookup per read.
            if (field.isBlank()) {
                field = getString("accessToken")
            }
            return field
        }
        set(accessToken) {
            field = accessToken
            putString("accessToken", accessToken)
        }

    // The parsed list is not cached; it is read from storage on each access until set
    var actionModels: List<ActionModel>? = null
        get() {
            if (field == null) {
                val actionModels = getString("actionModels")
                return if (actionModels.isNullOrBlank()) null else gDefault.fromJson<List<ActionModel>>(
                    actionModels,
                    ListParameterizedType(ActionModel::class.java)
                )
            }
            return field
        }
        set(actionModels) {
            field = actionModels
            putString("actionModels", actionModels.toJson())
        }

    fun logout() {
        // These writes land in the current user's file, because switchName runs last.
        sessionId = 0
        accessToken = ""
        userInfo = null
        PublicPrefs.setCurrentUid(0L)
        switchName("ObvaVex_SP_0")
    }
}
