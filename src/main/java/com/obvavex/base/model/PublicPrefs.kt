/*
 * Keeps app-wide values in the SpHelper store named ObvaVex_SP_Public: the login uid, channel,
 * device id, versions, privacy consent and per-key once-only records. The uid, channel and device
 * id getters cache in private fields after a read, so their setters update the field as well as
 * storage. The day-based helpers compare stored epoch millis with DateTimeUtils.dayBeginMillis for
 * the current date, so their state starts over when a new day begins.
 */
package com.obvavex.base.model

import com.obvavex.base.library.SpHelper
import com.obvavex.base.util.DateTimeUtils
import com.obvavex.base.util.toIntOr
import com.obvavex.base.util.toLong
import java.util.Date

/**
 * 公共存储单例
 */
object PublicPrefs : SpHelper("ObvaVex_SP_Public") {
    /**当前登录用户，-1为未登录*/
    fun getCurrentUid(): Long {
        // A non-positive cache counts as unread, so while -1 is stored, each call reads storage
        // again.
        if (currentUidCache <= 0) {
            currentUidCache = getLong("public_currentUid", -1)
        }
        return currentUidCache
    }

    /**当前登录用户，-1为未登录*/
    fun setCurrentUid(value: Long) {
        currentUidCache = value
        putLong("public_currentUid", value)
    }

    /**下载渠道*/
    fun getChannel(): String {
        if (channelCache.isBlank()) {
            channelCache = getString("public_channel")
        }
        return channelCache
    }

    /**下载渠道*/
    fun setChannel(value: String) {
        channelCache = value
        putString("public_channel", value)
    }

    /**上次启动的版本*/
    fun getLastAppVersion(): String {
        return getString("public_appLastVersion")
    }

    fun setLastAppVersion(value: String) {
        putString("public_appLastVersion", value)
    }

    /**
     * 设备标识
     */
    fun getDeviceUuid(): String {
        if (deviceUuidCache.isBlank()) {
            deviceUuidCache = getString("public_deviceUUID")
        }
        return deviceUuidCache
    }

    /**是否同意过用户隐私协议*/
    fun isAgreedUserPrivacy(): Boolean {
        return getBoolean("sp_agreedUserPrivacy", false)
    }

    fun setAgreedUserPrivacy(value: Boolean) {
        putBoolean("sp_agreedUserPrivacy", value)
    }

    /**
     * This is -1 before the first read, which matches the not-logged-in value.
     */
    private var currentUidCache = -1L
    /**
     * 类似消息提醒等一日只请求一次的东西
     */
    fun isDayOnce(key: String, isRecord: Boolean): Boolean {
        val keysp = "DAY_ONCE_$key"
        val time = getLong(keysp)
        // Example: a time recorded yesterday is below today's start, so this returns true. If
        // isRecord is set it also stores now, and later calls today return false.
        val isOne = time < DateTimeUtils.dayBeginMillis(Date())
        if (isOne && isRecord) {
            putLong(keysp, System.currentTimeMillis())
        }
        return isOne
    }

    /**
     * 类似广播一类，第一次打开才触发一次的东西
     */
    fun isAllOnce(key: String, isRecord: Boolean = true): Boolean {
        val keysp = "ALL_ONCE_$key"
        // The default is true, so an unseen key counts as the first time. Recording flips it to
        // false permanently.
        val value = getBoolean(keysp, true)
        if (value && isRecord) {
            putBoolean(keysp, false)
        }
        return value
    }

    /**
     * 类似消息提醒等一日只提醒一次的东西
     * reset 为 true 时清除记录的时间，否则记录当前时间
     */
    fun setDayOnce(key: String, reset: Boolean) {
        val keysp = "DAY_ONCE_$key"
        // Writing 0 puts the stored time before any day start, so the next isDayOnce call returns
        // true.
        putLong(keysp, if (reset) 0L else System.currentTimeMillis())
    }

    /**
     * 今天写入次数的记录
     */
    fun setTodayTimes(key: String, times: Int) {
        // This stores the current millis and the count joined by an underscore, and getTodayTimes
        // splits them back apart.
        val value = "${System.currentTimeMillis()}_${times}"
        putString("TODAY_TIMES_$key", value)
    }

    /**
     * 返回今天次数
     */
    fun getTodayTimes(key: String): Int {
        val value = getString("TODAY_TIMES_$key")
        val svalues = value.split("_")
        val t = svalues.getOrNull(0).toLong()
        val islasttoday = t >= DateTimeUtils.dayBeginMillis(Date())
        val times = svalues.getOrNull(1).toIntOr(0)
        // Example: a record written yesterday with count 3 fails the today check and gives 0,
        // while one written today gives 3.
        return if (islasttoday) times else 0
    }

    private var channelCache = ""
    /**基础库、组件版本*/
    fun getModuleVersions() = getString("public_moduleVersions")

    fun setModuleVersions(value: String) = putString("public_moduleVersions", value)

    private var deviceUuidCache = ""
    private var tempText = ""
}
