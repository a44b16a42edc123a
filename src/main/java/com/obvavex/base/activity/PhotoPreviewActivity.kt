/*
 * Full-screen, swipeable preview of several images, read from the "urls", "index" and "ratios"
 * intent extras. A PagerAdapter builds pages lazily and tags each one with its position. Only the
 * starting page gets a shared-element transition name and loads at once. Other pages load the
 * first time they are selected, and the R.id.photoView tag records that a page has loaded.
 * onPageSelected moves the transition name to the current page, so the return animation targets
 * the image being shown. Back, a tap and a vertical fling all close through finishAfterTransition.
 */
package com.obvavex.base.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.chrisbanes.photoview.PhotoView
import com.rd.PageIndicatorView
import com.obvavex.base.R
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.ImageUrlHelper
import com.obvavex.base.view.LoadingView
import com.obvavex.base.view.pager.FixedViewPager
import kotlin.math.abs

class PhotoPreviewActivity : BaseActivity() {
    /**
     * Finishing after the transition plays the shared-element animation in reverse instead of just
     * closing.
     */
    override fun onBackPressed() {
        finishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_photo)
        applyStatusBarPadding(findViewById(R.id.vEmpty))
        setPageName("动态图片预览页")
        val index = intent.getIntExtra("index", 0)
        val photoUrls = intent.getStringArrayExtra("urls")
        val ratios = intent?.getDoubleArrayExtra("ratios")
        // With no URLs, or a start index past the end, the blank layout stays up and no pager is
        // set.
        if (photoUrls.isNullOrEmpty() || index >= photoUrls.size) {
            return
        }

        val adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int {
                return photoUrls.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                if (`object` is View) {
                    container.removeView(`object`)
                }
            }

            // Reuses a page the container already holds for this position tag; otherwise inflates,
            // tags, adds and binds a new one. For example, with index 2, page 2 gets a name and
            // loads here, while pages 0, 1 and 3 wait for selection.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                var view: ViewGroup? = container.findViewWithTag(position)
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.view_photo_preview, null) as ViewGroup
                    view.tag = position
                    container.addView(view)
                    val isFirst = index == position
                    val transitionName = if (isFirst) (photoUrls[index] + "_" + index) else null
                    // Missing ratios, or a list shorter than the position, fall back to 0.0.
                    val ratio = if (ratios != null && ratios.size > position) {
                        ratios[position]
                    } else {
                        0.0
                    }
                    bindPage(view, photoUrls[position], ratio, transitionName)
                    if (isFirst) {
                        // Marks the start page as loaded so that onPageSelected does not load it
                        // again.
                        view.setTag(R.id.photoView, true)
                    }
                }
                return view;
            }
        }
        findViewById<FixedViewPager>(R.id.viewPager).adapter = adapter

        findViewById<FixedViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // A page not yet instantiated gives a null tag lookup, and nothing happens.
                val page = findViewById<FixedViewPager>(R.id.viewPager).findViewWithTag<ViewGroup>(position) ?: return
                // Clears the name on every other live page, so that only one view carries a
                // transition name when the activity exits.
                for (i in photoUrls.indices) {
                    val view: ViewGroup? = findViewById<FixedViewPager>(R.id.viewPager).findViewWithTag(i)
                    if (i != position && view != null) {
                        view.getChildAt(0).transitionName = null
                    }
                }
                page.getChildAt(0).transitionName = (photoUrls[position] + "_" + position)
                // This tag is a loaded flag, not a view reference.
                val isLoad = page.getTag(R.id.photoView)
                if (isLoad != true) {
                    page.setTag(R.id.photoView, true)
                    val ratio = if (ratios != null && ratios.size > position) {
                        ratios[position]
                    } else {
                        0.0
                    }
                    loadPage(page, photoUrls[position], ratio)
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        // More than 10 photos hides the dots and keeps the default offscreen limit. With 4 photos,
        // for example, the limit becomes 4, so every page stays alive.
        if (photoUrls.size > 10) {
            findViewById<PageIndicatorView>(R.id.indicatorView).visibility = View.GONE
        } else {
            findViewById<PageIndicatorView>(R.id.indicatorView).setViewPager(findViewById<FixedViewPager>(R.id.viewPager))
            findViewById<FixedViewPager>(R.id.viewPager).offscreenPageLimit = photoUrls.size
        }
        // The start page still loads through bindPage in instantiateItem, whether or not
        // onPageSelected finds it here.
        findViewById<FixedViewPager>(R.id.viewPager).currentItem = index
    }

    /**
     * Child 0 must be the PhotoView and child 1 the LoadingView, as set by the page layout. If
     * getActivityHelper returns null, the safe calls skip the load entirely.
     */
    private fun loadPage(page: ViewGroup, url: String, ratio: Double) {
        val photoView = page.getChildAt(0) as PhotoView
        val loadingView = page.getChildAt(1) as LoadingView
        val imageUrl = ImageUrlHelper.getCompressedUrl(url, quality = 90)
        getActivityHelper()?.load(imageUrl)?.placeholder(R.color.black)
            ?.listener(PhotoLoadListener(loadingView))?.into(photoView)
        // A mostly vertical, fast fling closes the preview
        photoView.attacher.setOnSingleFlingListener { first, last, velocityX, velocityY ->
            val slop = AndroidUtils.dp2px(10f)
            // For example, where 10dp is 30px, the fling needs under 90px of sideways drift, over
            // 240px of vertical travel and a vertical speed over 450.
            val isSwipeDismiss =
                abs(last.x - first.x) < slop * 3 && abs(last.y - first.y) > slop * 8 && abs(velocityY) > slop * 15
            if (isSwipeDismiss) {
                onBackPressed()
            }
            // Consumes the fling only when dismissing; otherwise PhotoView handles it normally.
            isSwipeDismiss
        }
    }

    /**
     * Every page gets tap-to-close and long-press-to-save. Only a page with a transition name,
     * which is only the start page, is loaded here.
     */
    private fun bindPage(page: ViewGroup, url: String, ratio: Double, transitionName: String?) {
        page.getChildAt(0).setOnClickListener {
            onBackPressed()
        }
        page.getChildAt(0).setOnLongClickListener {
            CommUtil.saveImageToAlbum(this, url)
            // Returning true consumes the long press so that no click follows.
            true
        }
        if (transitionName.isNullOrEmpty()) {
            return
        }
        page.getChildAt(0).transitionName = transitionName
        loadPage(page, url, ratio)
    }

    companion object
}
