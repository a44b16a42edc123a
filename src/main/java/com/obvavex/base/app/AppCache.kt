/*
 * On create, the application sets the static application reference, loads the home, user, fund and
 * account modules by their appLike names, registers GlobalService, starts foreground tracking and
 * runs AppInitializer, in that order. The companion keeps process-wide state that other code
 * reaches statically, and restart tears it down by finishing pages, relaunching and killing the
 * process.
 */
package com.obvavex.base.app

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Process
import app.service.ServiceRegistry
import app.startup.AppInitializer
import com.obvavex.base.components.ForegroundTracker
import com.obvavex.base.module.GlobalService
import com.obvavex.base.module.service.AccountService
import com.obvavex.base.module.service.FundService
import com.obvavex.base.module.service.HomeService
import com.obvavex.base.module.service.UserService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.system.exitProcess

/**
 * The application, and the process-wide cache: the open pages, the main handler and the app scope.
 */
class AppCache : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so code run by the module loading below can read it; reading the
        // lateinit before assignment throws.
        application = this
        ServiceRegistry.loadModules(
            HomeService.appLikeName,
            UserService.appLikeName,
            FundService.appLikeName,
            AccountService.appLikeName
        )
        ServiceRegistry.registerService(GlobalService::class.java.simpleName, GlobalService)
        ForegroundTracker().registerCallbacks(this, true)
        AppInitializer.initialize()
    }

    /**
     * Open pages in start order; the last one is the current page.
     */
    class ActivityStack {
        val pages = mutableListOf<BaseActivity>()

        val currentActivity: BaseActivity?
            get() = pages.lastOrNull()
    }

    object ProcessKiller {
        fun killProcess() {
            Process.killProcess(Process.myPid())
            exitProcess(0)
        }
    }

    companion object {
        lateinit var application: AppCache
            private set

        val activityStack = ActivityStack()

        val mainHandler = Handler(Looper.getMainLooper())

        /**
         * SupervisorJob keeps a failed child from cancelling its siblings, and work runs on the
         * main thread unless told otherwise.
         */
        val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        private var boundScope: CoroutineScope? = null

        fun addActivity(activity: BaseActivity) {
            // The contains check makes a repeated add do nothing, so each page appears once.
            if (!activityStack.pages.contains(activity)) activityStack.pages.add(activity)
        }

        fun removeActivity(activity: BaseActivity) {
            activityStack.pages.remove(activity)
        }

        fun getPages(): List<BaseActivity> = activityStack.pages

        /**
         * Keeps the scope that last finished work for the app, in place of the one before.
         */
        fun bindScope(scope: CoroutineScope) {
            boundScope = scope
        }

        fun getProcessKiller() = ProcessKiller

        /**
         * Closes every page, opens the launcher page in a new task and ends this process.
         */
        fun restart() {
            // Iterates a copy, so the loop holds even if finishing a page removes it from the live
            // list.
            getPages().toList().forEach { it.finish() }
            // Without a launch intent nothing is started, but the process is still killed.
            application.packageManager.getLaunchIntentForPackage(application.packageName)?.let {
                // NEW_TASK is required to start an activity from the application context;
                // CLEAR_TASK drops the old task first.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                application.startActivity(it)
            }
            getProcessKiller().killProcess()
        }
    }
}
