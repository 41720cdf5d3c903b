/*
 * Builds its whole view in code: a padded vertical column of two texts, with the first text also
 * used as the screen title.
 */
package com.example.voicerecorder.screens.drive

import android.os.Bundle
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.voicerecorder.R

/**
 * The backup info screen the Drive screen's account row opens: what the backup does. Back closes
 * it.
 */
class AboutBackUpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.acr_manage_to_cloud)
        // 16 dp converted to pixels for this screen, e.g. 32 px at density 2.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(this@AboutBackUpActivity).apply { setText(R.string.acr_manage_to_cloud) })
            addView(TextView(this@AboutBackUpActivity).apply { setText(R.string.sync_acr_to_cloud_next) })
        })
    }
}
