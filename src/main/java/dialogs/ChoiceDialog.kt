/*
 * Builds a radio-list picker in code from value-label pairs and reports the tapped pair through a
 * callback; subclasses fix the title, the choices and how a choice is reported.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import app.dialogs.DialogHolder
import app.dialogs.titledColumn

/**
 * The settings pickers' common form: a [title] over one radio row per choice, the row of the
 * stored [selected] value checked. Tapping a row reports its value and label to [onChosen] and
 * closes the dialog. The views are built in code: the pickers have no layout of their own.
 */
open class ChoiceDialog<T>(
    context: Context,
    title: String,
    choices: List<Pair<T, String>>,
    selected: T,
    onChosen: (T, String) -> Unit
) : DialogHolder {
    override val dialog: Dialog = Dialog(context)

    init {
        val content = titledColumn(context, title)
        val group = RadioGroup(context)
        for ((value, label) in choices) {
            group.addView(RadioButton(context).apply {
                // Each button gets a fresh id, which the RadioGroup uses to track the checked one.
                id = View.generateViewId()
                text = label
                // Compares with equals; when no choice equals selected, every row starts
                // unchecked.
                isChecked = value == selected
                setOnClickListener {
                    onChosen(value, label)
                    // The callback runs first, while the dialog is still showing.
                    dialog.dismiss()
                }
            })
        }
        content.addView(group)
        dialog.setContentView(content)
    }

    fun show() = dialog.show()
}
