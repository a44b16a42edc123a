/*
 * Resolves the app's host URLs and version type, and keeps an in-memory map of named launch
 * timestamps. In debug builds the getters return fixed values. Otherwise they fill a private field
 * from PublicPrefs the first time it is unset, and each setter writes both the field and storage,
 * so later reads skip storage. The privacy and agreement URLs are built on getWebHost.
 * shouldShowLaunchFlag records times under a launchFlag_ prefixed key, checkLaunchFlag reads them
 * and clearLaunchFlag removes them, while checkInterval keys launchFlags by the raw flag.
 */
package com.obvavex.base.model

import com.obvavex.base.model.entity.HostEntity
import com.obvavex.base.util.gDefault
import com.obvavex.base.util.ListParameterizedType
import config.BuildConfig

object HostConfig {
    /**
     * This is read once when the object initialises, and every getter that branches on debug uses
     * this value.
     */
    private val debug = BuildConfig.debug
    private var apiHost: String = ""

    private var miniHost: String = ""

    private var wealHost: String = ""

    private var userHost: String = ""

    private var webHost: String = ""

    private var configHost: String = ""

    private var tempText: String = ""

    /**
     * This is parsed from BuildConfig.hosts. It stays null while that string is blank, so getHosts
     * tries again on each call.
     */
    private var hostList: List<HostEntity>? = null

    /**
     * 启动标志。一般用来标记某一逻辑是否执行过。
     */
    private val launchFlags = linkedMapOf<String, Long>()

    fun getHosts(): List<HostEntity>? {
        if (hostList == null) {
            val hosts = BuildConfig.hosts
            if (hosts.isNotBlank()) {
                hostList = if (hosts.isBlank()) {
                    null
                } else {
                    gDefault
                        .fromJson(hosts, ListParameterizedType(HostEntity::class.java))
                }
            }
        }
        return hostList
    }

    fun getApiHost(): String {
        // Debug builds always get the fixed URL and never read the stored override, though
        // setApiHost still persists one.
        return if (debug) {
            "https://api.app.example"
        } else {
            // A blank field means the value has not been loaded. Setting a blank value therefore
            // makes the next call read storage again.
            if (apiHost.isBlank()) {
                apiHost = PublicPrefs.getString("sp_testApiHost", "https://api.app.example")
            }
            apiHost
        }
    }

    fun setApiHost(value: String) {
        apiHost = value
        PublicPrefs.putString("sp_testApiHost", value)
    }

    fun getWebHost(): String {
        return if (debug) {
            "https://web.app.example/"
        } else {
            // This is the same lazy load as getApiHost. The trailing slash in the value is what
            // the URL helpers below rely on when they append paths.
            if (webHost.isBlank()) {
                webHost = PublicPrefs.getString("sp_testWebHost", "https://web.app.example/")
            }
            webHost
        }
    }

    fun setWebHost(value: String) {
        webHost = value
        PublicPrefs.putString("sp_testWebHost",value)
    }

    /**
     * Like the other setters, this updates the field and persists the value under its own sp_test
     * key.
     */
    fun setConfigHost(value: String) {
        configHost = value
        PublicPrefs.putString("sp_testConfigHost", value)
    }

    fun setMiniHost(value: String) {
        miniHost = value
        PublicPrefs.putString("sp_testMiniHost", value)
    }

    fun setUserHost(value: String) {
        userHost = value
        PublicPrefs.putString("sp_testUserHost", value)
    }

    fun setWealHost(value: String) {
        wealHost = value
        PublicPrefs.putString("sp_testWealHost", value)
    }

    /**
     * 隐私条款URL
     */
    fun getPrivacyUrl(): String {
        return "${getWebHost()}pages/login/privacy"

    }

    /**
     * 用户协议URL
     */
    fun getAgreementUrl(): String {
        return "${getWebHost()}pages/login/agreement"
    }

    /**
     * -1 marks the value as not loaded yet, and the first non-debug read replaces it.
     */
    private var versionType = -1

    /**
     * 版本类型
     * 2，公测版
     */
    fun getVersionType(): Int {
        // Debug builds reset the value to 3 on every call, overriding any earlier setVersionType.
        if (debug) {
            versionType = 3
        } else {
            if (versionType == -1) {
                versionType = PublicPrefs.getInt("sp_testVersionType", 3)
            }
        }
        return versionType
    }
    fun setVersionType(value: Int) {
        versionType = value
        PublicPrefs.putInt("sp_testVersionType", value)
    }

    /**
     * 当前是否为公测版本
     */
    fun isBetaVersion() = getVersionType() == 2 && "1.1.4".contains(".beta")

    /**
     * 校验启动标识。如果启动标志已存在则返回true，否则返回isStart
     * @param flag 启动标志
     * @param isStart  当启动标志不存在时的返回值
     */
    fun checkLaunchFlag(flag: String, isStart: Boolean): Boolean {
        val key = "launchFlag_$flag"
        // A flag counts as set only when its stored timestamp is positive. Otherwise the result is
        // just isStart.
        if (launchFlags.containsKey(key) && launchFlags[key]!! > 0) {
            return true
        }
        if (isStart) {
            return true
        }
        return false
    }

    /**
     * 检查这个启动标识，是否为第一次执行
     * @param flag 启动标志
     * @param isOpenZero  是否记录当前时间
     */
    fun shouldShowLaunchFlag(flag: String, isOpenZero: Boolean = true): Boolean {
        val key = "launchFlag_$flag"
        val exist = launchFlags.containsKey(key)
        if (isOpenZero) {
            launchFlags[key] = System.currentTimeMillis()
        }
        // exist was taken before the write. Example: the first call with isOpenZero true records
        // the time and returns true, and a second call finds the key and returns false. With
        // isOpenZero false nothing is recorded, so an unseen flag keeps returning true.
        if (exist && launchFlags[key]!! >= 0) return false
        return true
    }

    /**
     * 是否是debug模式
     * @return Boolean
     */
    fun isDebug() = debug

    fun isRelease() = !debug

    /**
     * 校验启动标识的时间限间隔。如果此时间间隔下返回false，否则返回true
     * @param flag 启动标志
     * @param limitMillis 时间间隔
     */
    fun checkInterval(flag: String, limitMillis: Long = 500L): Boolean {
        val now = System.currentTimeMillis()
        var result = true
        // The flag is used without the launchFlag_ prefix, so clearLaunchFlag does not remove
        // these entries.
        if (launchFlags.containsKey(flag)) {
            val time = launchFlags[flag]!!
            // Example with the default 500 ms: a call 300 ms after the last accepted one returns
            // false and keeps the old time. A call 600 ms after returns true and stores now.
            if (now - time <= limitMillis) {
                result = false
            }
            if (result) {
                launchFlags[flag] = now
            }
        } else {
            launchFlags[flag] = now
        }
        return result
    }

    /**
     * 清除启动标志
     * @param flag 启动标志
     */
    fun clearLaunchFlag(flag: String) {
        val key = "launchFlag_$flag"
        launchFlags.remove(key)
    }
}
