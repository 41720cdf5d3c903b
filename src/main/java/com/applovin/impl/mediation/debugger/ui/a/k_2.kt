/*
 * Acts as one listener for two unrelated callbacks, and the meaning of its three stored objects
 * depends on which callback fires. As an insets listener it treats instance and instance1 as views
 * and instance2 as the activity that supplies a dimension. It pushes the top view below the top
 * system bar and cutout, and lifts the bottom view above the bottom inset. As an activity-created
 * callback it casts the same slots to other types and forwards them to c_2.b.
 */
package com.applovin.impl.mediation.debugger.ui.a

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.applovin.impl.sdk.o_2
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity
import com.example.voicerecorder.R
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity

class k_2(
    private val instance: Any,
    private val instance1: Any,
    private val instance2: Any
) : OnApplyWindowInsetsListener,
    com.applovin.impl.sdk.utils.b_2.a_2 {

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // System bars together with the display cutout
        val systemBarsInsets = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        var params = (instance as View).layoutParams as ViewGroup.MarginLayoutParams
        // Example: a 24 px dimension and a 63 px top inset give a topMargin of 87 px. The
        // dimension is read again on every insets pass.
        params.topMargin = (instance2 as StartLikeProActivity).resources.getDimensionPixelSize(R.dimen.start_like_pro_top_margin) + systemBarsInsets.top
        instance.layoutParams = params

        params = (instance1 as View).layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = systemBarsInsets.bottom
        instance1.layoutParams = params

        // Returning CONSUMED stops these insets from reaching child views, since the two margins
        // already absorb them.
        return WindowInsetsCompat.CONSUMED
    }

    override fun onActivityCreated(activity: Activity) {
        c_2.b(
            instance as com.applovin.impl.mediation.debugger.b.a.a_2,
            instance1 as com.applovin.impl.mediation.debugger.ui.d.a_2,
            instance2 as o_2,
            activity as MaxDebuggerAdUnitDetailActivity
        )
    }


}
