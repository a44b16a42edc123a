/*
 * Reacts to app-wide events it receives as a WebSchemeHandler. Login cancels any pending
 * heartbeat, restarts the loop and refreshes the user and session. Logout undoes this: it clears
 * the launch flag, cached user info and the database. When the home screen shows, it checks for an
 * optional update; when it hides with no cached pages, it frees Glide's memory cache.
 * heartBeatRunnable is the shared state that login, logout and checkHeartBeat all inspect or
 * cancel.
 */
package com.obvavex.base.module

import android.view.ViewGroup
import app.service.UserInfoFetcher
import app.startup.AppInitializer
import app.web.WebSchemeHandler
import com.bumptech.glide.Glide
import com.obvavex.base.app.AppCache
import com.obvavex.base.components.AppUpdateManager
import com.obvavex.base.components.PlaceholderHolder
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.model.AppDatabase
import com.obvavex.base.model.HostConfig
import com.obvavex.base.model.UserManager
import com.obvavex.base.util.CommUtil

object GlobalService : WebSchemeHandler {

    private var heartBeatRunnable: Runnable? = null

    private fun loopHeartBeat() {
    }



    private fun onLogin(){
        // Cancel the held runnable first so a repeated login does not leave an earlier heartbeat
        // scheduled beside the new one.
        CommUtil.removeCallbacks(heartBeatRunnable)
        loopHeartBeat()
        // onLogout clears this same key, so each login session gets its own flag.
        HostConfig.shouldShowLaunchFlag("GlobalService_InitData_Once")
        UserManager.refreshUser()
        UserManager.syncSession()
    }

    private fun onLogout(){
        HostConfig.clearLaunchFlag("GlobalService_InitData_Once")
        AppInitializer.checkUserSession()
        UserInfoFetcher.clear()
        AppDatabase.instance.clearAll()
        CommUtil.removeCallbacks(heartBeatRunnable)
    }

    /**
     * Starts the loop only while no runnable is held.
     */
    fun checkHeartBeat() {
        if (heartBeatRunnable == null) {
            loopHeartBeat()
        }
    }

    override fun onLoad() {
        super.onLoad()
    }

    override fun onInit() {

    }

    override fun onHomeChanged(visible: Boolean) {
        if(visible){
            AppUpdateManager.checkOptionalUpdate()
        }
        else{
            // Free image memory only when home is hidden and AppCache holds no pages.
            if(AppCache.getPages().isEmpty()){
                Glide.get(AndroidUtils.application).clearMemory()
            }
        }
    }

    override fun onLogChanged(logged: Boolean) {
        if(logged){
            onLogin()
        }
        else{
            onLogout()
        }
    }

    /**
     * All three handlers defer to the interface's default behaviour.
     */
    override fun parseWebScheme(scheme: String, extras: Map<String, String>) = super.parseWebScheme(scheme, extras)

    override fun handleGlobalMessage(what: Int, extras: Map<String, Any?>) = super.handleGlobalMessage(what, extras)

    override fun handleGlobalAnimation(parent: ViewGroup, placeholder: PlaceholderHolder) = super.handleGlobalAnimation(parent, placeholder)
}
