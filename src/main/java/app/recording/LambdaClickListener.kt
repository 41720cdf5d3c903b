/*
 * Wraps a (View) -> Unit lambda as an OnClickListener whose argument is always the view captured
 * at construction.
 */
package app.recording

import android.view.View

/**
 * A click listener that runs [action] with the [view] it was made for, whichever view reports the
 * click (the list rows set it on their root view).
 */
class LambdaClickListener(private val action: (View) -> Unit, private val view: View) : View.OnClickListener {
    override fun onClick(clicked: View?) {
        action(view)
    }
}
