// Base of the PremiumHelper stand-in screens (StartLikePro, RelaunchPremium, PhDeleteAccount),
// which no registry serves: a title and a close button, nothing to buy.
package com.zipoapps.premiumhelper.ui

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** A plain screen showing [screenTitle] and a "Close" button that calls [close]. */
abstract class PlainScreenActivity(private val screenTitle: String) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The screens build their own views, so they also bring their own AppCompat theme.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_DayNight_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply { text = screenTitle })
            addView(Button(context).apply {
                text = "Close"
                setOnClickListener { close() }
            })
        })
    }

    /** Closes the screen. */
    open fun close() {
        finish()
    }
}
