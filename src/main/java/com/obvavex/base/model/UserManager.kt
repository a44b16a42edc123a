/*
 * Holds the current user in memory on top of SessionPrefs storage, and handles logout, manual host
 * switching, refreshing the user and moving the session file once a user id is known. The user
 * property loads from SessionPrefs while the cached entity is not real, and it saves on every set.
 * Logout and the host dialog both end in resetSession, which clears the user first, then
 * SessionPrefs, then AccountManager.
 */
package com.obvavex.base.model

import android.view.View
import android.widget.TextView
import com.obvavex.base.R
import com.obvavex.base.app.AppCache
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.components.PermissionConstants
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.library.ResultCallback
import com.obvavex.base.model.entity.HostEntity
import com.obvavex.base.model.entity.UserInfoEntity
import com.obvavex.base.util.CommUtil
import dialog.ListSelectDialog
import app.service.AccountManager
import app.service.ServiceRegistry
import app.service.UserInfoFetcher

object UserManager {
    private var currentUser: UserInfoEntity = UserInfoEntity()

    var user: UserInfoEntity
        get() {
            // Until a real user is cached, each read retries SessionPrefs and falls back to an
            // empty entity, so the getter never returns null.
            if (!currentUser.isReal()) {
                currentUser = SessionPrefs.userInfo ?: UserInfoEntity()
            }
            return currentUser
        }
        set(value) {
            currentUser = value
            saveUser(value)
        }

    val userId: Long
        get() = user.userId

    // ==========================================
    // 业务逻辑
    // ==========================================

    /**
     * 退出登录或重置会话
     */
    private fun resetSession(logons: Boolean) {
        // Assigning through the setter also saves the empty entity, which SessionPrefs.logout then
        // overwrites with null.
        user = UserInfoEntity()
        SessionPrefs.logout()
        AccountManager.logout(logons)
    }

    fun logout(logons: Boolean = false, clearCache: Boolean = false) {
        // Listeners are told about the logout before any stored session data is cleared.
        ServiceRegistry.dispatchLogChanged(false)

        resetSession(logons)
    }

    fun saveUser(user: UserInfoEntity) {
        SessionPrefs.userInfo = user
    }

    /**
     * 手动切换环境
     */
    fun selectEnvironment(callback: ResultCallback<Void>? = null) {
        // Throws if no activity is current.
        val activity = AndroidUtils.getCurrentActivity()!!
        HostSelectDialog(callback, activity).show("选择环境", HostConfig.getHosts())
    }

    private class HostSelectDialog(
        private val callback: ResultCallback<Void>?,
        activity: BaseActivity
    ) : ListSelectDialog<HostEntity>(activity) {

        override fun getLayoutId(): Int = R.layout.view_item_single_text

        override fun bindItem(view: View, item: HostEntity, index: Int) {
            // The row whose index equals the stored version type is labelled as the current
            // environment.
            view.findViewById<TextView>(R.id.tvItemName).text =
                (if (HostConfig.getVersionType() == index) "当前环境：" else "") + item.name

            view.setOnClickListener {
                // The version index and all six hosts are saved before the session is cleared, so
                // choosing an environment always leaves the app logged out.
                dismiss()
                HostConfig.run {
                    setVersionType(index)
                    setApiHost(item.apiHost)
                    setWebHost(item.webHost)
                    setMiniHost(item.miniHost)
                    setWealHost(item.wealHost)
                    setUserHost(item.userHost)
                    setConfigHost(item.configHost)
                }
                UserManager.logout()
                // The delayed restart runs only when the left side evaluates to null, for example
                // when no callback is given.
                callback?.onResult(null) ?: CommUtil.postDelayed(100) { AppCache.restart() }
            }
        }
    }

    // ==========================================
    // 用户数据接口请求
    // ==========================================

    fun refreshUser(callback: ResultCallback<UserInfoEntity>? = null) {
        // The fetch is skipped unless HostConfig allows another update for this key.
        if (HostConfig.checkInterval("UserConfig_updateSelf")) {
            UserInfoFetcher.fetchUserInfo(10_000L) { entity ->
                handleUserResult(callback, entity)
            }
        }
    }

    private fun handleUserResult(callback: ResultCallback<UserInfoEntity>?, entity: UserInfoEntity?) {
        // A null or unreal result leaves the stored user unchanged, but the callback and the
        // USER_UPDATED event still fire.
        if (entity != null && entity.isReal()) {
            user = entity
        }
        callback?.onResult(entity)
        PermissionConstants.getInstance().post(PermissionConstants.USER_UPDATED)
    }

    /**
     * Moves the session to the logged-in user: the current uid and the per-user session file
     * follow the user's id, and the user and token are kept in the new file.
     */
    fun syncSession() {
        val current = user
        // For example, with uid 0 and a user id of 42, the token is read from ObvaVex_SP_0 before
        // the switch and then written, together with the user, into ObvaVex_SP_42. If the uid is
        // already 42, nothing happens.
        if (!current.isReal() || PublicPrefs.getCurrentUid() == current.userId) return
        val token = SessionPrefs.accessToken
        PublicPrefs.setCurrentUid(current.userId)
        SessionPrefs.switchName("ObvaVex_SP_${current.userId}")
        SessionPrefs.accessToken = token
        saveUser(current)
    }

    fun openLoginPage( callback: ResultCallback<Void>? = null) {
        PermissionConstants.getInstance().post(PermissionConstants.OPEN_LOGIN)
    }
}
