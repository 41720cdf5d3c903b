/*
 * Builds the header column of a dialog made in code, with the padding converted from 16dp to
 * pixels and the title text sized in sp.
 */
package app.dialogs

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.dpToPx

/**
 * The content the dialogs built in code share (they have no layout of their own): a vertical
 * column padded 16dp all round, with [title] on top in large text. The caller adds its rows below
 * and sets the column as the dialog's content.
 */
fun titledColumn(context: Context, title: CharSequence): LinearLayout {
    // Converted once, because setPadding takes pixels, and then used on all four sides.
    val padding = context.resources.dpToPx(16f).toInt()
    val content = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(padding, padding, padding, padding)
    }
    content.addView(TextView(context).apply {
        text = title
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
    })
    return content
}
