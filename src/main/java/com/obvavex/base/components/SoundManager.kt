/*
 * Holds shared playback state: a MediaPlayer, a Visualizer, a SoundPool with its name-to-id map,
 * and pending async work. releaseResources cancels that work, releases the visualizer, clears the
 * tag and stops a playing player. release adds freeing the SoundPool. stopPlayback runs release
 * first, then resets the player and removes all video views.
 */
package com.obvavex.base.components

import android.media.MediaPlayer
import android.media.SoundPool
import android.media.audiofx.Visualizer
import com.obvavex.base.library.Cancellable
import io.reactivex.disposables.Disposable
import xyz.doikki.videoplayer.player.VideoViewManager

/**
 * 各种声音效果的统一化管理
 */
object SoundManager {
    // region 属性

    @JvmStatic private var mediaPlayer: MediaPlayer? = null
    @JvmStatic private var visualizer: Visualizer? = null

    @JvmStatic private var disposable: Disposable? = null
    @JvmStatic private var pendingTask: Cancellable<*>? = null

    @JvmStatic private var currentTag: Any? = null

    @JvmStatic private var soundPool: SoundPool? = null
    @JvmStatic private var soundIds: MutableMap<String, Int>? = null

// region 方法

    @JvmStatic private fun releaseResources(jumpState: Boolean, releaseVisualizer: Boolean, error: Exception?) {
        disposable?.dispose()
        pendingTask?.cancel()

        visualizer?.enabled = false
        visualizer?.release()
        visualizer = null
        currentTag = null

        try {
            // Errors from stop are swallowed so the cleanup can finish.
            if(mediaPlayer?.isPlaying == true) mediaPlayer!!.stop()
        } catch (e: Exception) {
            /*释放操作异常，无所谓*/
        }
    }

    fun stopPlayback() {
        release()

        // reset returns the player to idle but keeps the instance, so mediaPlayer stays non-null
        // for reuse.
        mediaPlayer?.let { it.reset() }
        VideoViewManager.instance().removeAll()
    }

    fun release() {
        releaseResources(jumpState = true, releaseVisualizer = false, error = null)
        soundPool?.release()
        soundIds?.clear()
        // Nulling the pool means a later use needs a new SoundPool.
        soundPool = null
    }

    // endregion
}
