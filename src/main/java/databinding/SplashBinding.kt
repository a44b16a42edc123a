/*
 * Four root-only bindings, each inflating one splash layout without a parent and keeping its root;
 * none looks up child views, so callers place root themselves and find any children through it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import com.obvavex.base.R

/**
 * View bindings of the splash layouts, one per app flavour the package name selects.
 */
class SplashBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = SplashBinding(inflater.inflate(R.layout.activity_splash, null, false))
    }
}

/**
 * Same shape as SplashBinding, differing only in the layout it inflates.
 */
class JuXiaoBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = JuXiaoBinding(inflater.inflate(R.layout.activity_splash_juxiao, null, false))
    }
}

class DuanJuBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = DuanJuBinding(inflater.inflate(R.layout.activity_splash_duanju, null, false))
    }
}

class GaoxinBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = GaoxinBinding(inflater.inflate(R.layout.activity_splash_gaoxin, null, false))
    }
}
