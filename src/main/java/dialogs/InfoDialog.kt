/*
 * Builds the tutorial card in init from the shared `dialog_info` layout, fills in its title and
 * description, and inserts a looping Lottie animation above them. The dialog is ready as soon as
 * the object exists, and the caller shows it through dialog. Only the ok view calls onClose;
 * closing the card with back or an outside tap skips it.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.dialogs.DialogStyle
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.example.voicerecorder.R

/**
 * A tutorial card: a looping animation (the raw Lottie resource [animationRes]) above [title] and
 * [message]. Its button calls [onClose] and closes the card; the recorder and the editor show it
 * once, the first time they open.
 */
class InfoDialog(
    val context: Context,
    val inflater: LayoutInflater,
    val title: String,
    val message: String,
    val animationRes: Int,
    val onClose: () -> Unit
) {
    val dialog: Dialog = Dialog(context)

    init {
        // Inflated with no parent, so the root's own layout_ attributes are dropped; the cast
        // further down needs the root to be a ViewGroup.
        val view = inflater.inflate(R.layout.dialog_info, null, false)
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.description).text = message
        val animation = LottieAnimationView(context).apply {
            setAnimation(animationRes)
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }
        // The animation goes above the texts of the shared info layout.
        val height = (160 * context.resources.displayMetrics.density).toInt()
        (view as ViewGroup).addView(animation, 0, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        view.findViewById<TextView>(R.id.ok).setOnClickListener {
            // The callback runs before the card closes, as the app's other info dialogs do.
            onClose()
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.window?.let { DialogStyle.applyBackground(Color.TRANSPARENT, it) }
    }
}
