// Stand-in for PremiumHelper's rate flow (RateDialog, RateBarDialog, the R8-named dialog e_2 and
// rate helper f_2), which no registry serves: plain dialogs that store the answer and close.
package com.zipoapps.premiumhelper.ui.rate

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zipoapps.premiumhelper.PremiumHelper
import premiumconfig.PremiumConfig

/**
 * A plain rate prompt: "Rate" stores a positive answer, "Not now" a negative one; either closes
 * it, and closing tells the [listener].
 */
abstract class RatePromptDialog : DialogFragment() {

    /** Set when the positive answer was given. */
    var d = false

    /** The last rating reported through [c]. */
    var rating = 0

    /** Told when the dialog closes. */
    var listener: f_2.OnRateFlowCompleteListener? = null

    /** Reports a rating given from [source]. */
    fun c(rating: Int, source: String) {
        this.rating = rating
        PremiumHelper.a().j.q("Rate_us_rating", rating, source)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("Rate this app")
            .setMessage("Do you enjoy the app?")
            .setPositiveButton("Rate") { _, _ ->
                PremiumHelper.a().h.n("positive")
                c(5, "rate")
                d = true
            }
            .setNegativeButton("Not now") { _, _ -> PremiumHelper.a().h.n("negative") }
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onRateFlowComplete()
    }
}

/** The thumbs rate dialog. */
class RateDialog : RatePromptDialog()

/** The stars rate dialog. */
class RateBarDialog : RatePromptDialog()

/** The rate dialog under its R8 name. */
class e_2 : RatePromptDialog()

/** The rate helper: decides nothing on its own and shows the configured rate dialog. */
class f_2(val a: h8.b_2, val b: h8.a_2) {

    /** When the rate dialog may show: never, always, or after a positive answer. */
    enum class b_2 { NONE, ALL, VALIDATE_INTENT }

    /** Told when a rate dialog closes. */
    fun interface OnRateFlowCompleteListener {
        fun onRateFlowComplete()
    }

    /** Shows the configured rate dialog; [theme] and [source] travel as its arguments. */
    fun f(fragmentManager: FragmentManager, theme: Int, source: String?, listener: OnRateFlowCompleteListener?) {
        val dialog = if (a.i(PremiumConfig.RATE_DIALOG_TYPE) == PremiumConfig.RateDialogType.THUMBSUP) {
            RateDialog()
        } else {
            RateBarDialog()
        }
        dialog.arguments = Bundle().apply {
            putInt("theme", theme)
            putString("arg_rate_source", source)
        }
        dialog.listener = listener
        dialog.show(fragmentManager, "RATE_DIALOG")
    }

    companion object {
        /** Shows the rate dialog as the main screen exits; [listener] hears when it closes. */
        fun d(activity: FragmentActivity, listener: OnRateFlowCompleteListener?) {
            PremiumHelper.a().o.f(activity.supportFragmentManager, -1, "exit", listener)
        }
    }
}
