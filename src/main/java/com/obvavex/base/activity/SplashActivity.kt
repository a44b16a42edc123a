/*
 * Launch screen. On a system version that is too low, it shows a toast and stops. Otherwise it
 * picks one of four splash layouts by package id. Users who have not yet agreed see a privacy
 * dialog they cannot dismiss; accepting records consent, initializes the SDKs and schedules the
 * web page, while declining exits the process. Users who agreed earlier skip straight to
 * scheduling the page.
 */
package com.obvavex.base.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.obvavex.base.R
import com.obvavex.base.app.AppCache
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.model.HostConfig
import com.obvavex.base.model.PublicPrefs
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.VersionChecker
import databinding.DuanJuBinding
import databinding.GaoxinBinding
import databinding.JuXiaoBinding
import databinding.SplashBinding
import dialog.BaseDialog
import app.service.Navigator
import app.startup.AppInitializer

class SplashActivity : BaseActivity() {

    /**
     * Each launch inflates only one of these four bindings; the others stay uninitialized and must
     * not be read.
     */
    private lateinit var binding: SplashBinding
    private lateinit var bindingJuXiao: JuXiaoBinding
    private lateinit var bindingDuanJu: DuanJuBinding
    private lateinit var bindingGaoxin: GaoxinBinding


    /**
     * Posts the opening of the web host page to run 500 ms later.
     */
    private fun scheduleMainNavigation() {
        CommUtil.postDelayed(delayMillis = 500L) {
            Navigator.openWebPage(this, HostConfig.getWebHost())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On this path no layout is set and navigation never starts. The toast appears 300 ms
        // later, and any exception from showing it is swallowed.
        if (VersionChecker.isVersionTooLow()) {
            CommUtil.postDelayed(300) {
                try {
                    Toast.makeText(this, "抱歉，您的系统版本过低，无法正常使用示例应用", Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                }
            }
            return
        }

        val appId = AndroidUtils.application.packageName
        // One package id gets the JuXiao layout, another gets Gaoxin, and any other gets the
        // default Splash layout.
        val isJuXiaoApp = appId == "com.juliang.video"
        if (isJuXiaoApp) {
            bindingJuXiao = JuXiaoBinding.inflate(layoutInflater)
            setContentView(bindingJuXiao.root)
        } else {
            val channel = "https://app.example/"
            if (channel.contains("rlch")) {
                bindingDuanJu = DuanJuBinding.inflate(layoutInflater)
                setContentView(bindingDuanJu.root)
            } else if (appId == "com.juliang.obvavex.gaoxin") {
                bindingGaoxin = GaoxinBinding.inflate(layoutInflater)
                setContentView(bindingGaoxin.root)
            } else {
                binding = SplashBinding.inflate(layoutInflater)
                setContentView(binding.root)
            }
        }
        setPageName("闪屏页面")
        // On this path, initSdks runs only after the user taps agree in the dialog.
        if (!PublicPrefs.isAgreedUserPrivacy()) {
            object : BaseDialog(this) {
                /**
                 * Back and outside touches are both disabled, so the user must press one of the
                 * buttons.
                 */
                override fun isCancelable(): Boolean {
                    return false
                }

                override fun layoutRes(): Int {
                    return R.layout.home_dialog_privacy
                }

                override fun isOutsideCancelable(): Boolean {
                    return false
                }

                override fun bindView(rootView: View) {
                    val tvContent: TextView = rootView.findViewById(R.id.tvContent)
                    // agree_app is a format string, and its placeholder receives the app name.
                    tvContent.text = String.format(
                        AndroidUtils.getString(R.string.agree_app),
                        AndroidUtils.getString(R.string.app_name)
                    )
                    rootView.findViewById<View>(R.id.dialogEnsure).setOnClickListener {
                        // Consent is saved before the SDKs initialize, and navigation is scheduled
                        // last.
                        this.dismiss()
                        PublicPrefs.setAgreedUserPrivacy(true)
                        AppInitializer.initSdks(AppCache.application)
                        scheduleMainNavigation()
                    }
                    rootView.findViewById<View>(R.id.dialogCancel).setOnClickListener {
                        this.dismiss()
                        // Declining ends the whole process, not just this screen.
                        System.exit(0)
                    }
                    rootView.findViewById<View>(R.id.tvProtocol).setOnClickListener {
                        Navigator.openAgreementPage(this@SplashActivity)
                    }
                    rootView.findViewById<View>(R.id.tvPrivacy).setOnClickListener {
                        Navigator.openPrivacyPage(this@SplashActivity)
                    }
                }
            }.show()
        } else {
            scheduleMainNavigation()
        }
    }

    companion object
}
