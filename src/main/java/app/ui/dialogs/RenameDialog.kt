/*
 * Builds a full-screen rename dialog and wires its views to the other classes in this package. The
 * close button dismisses through ActionClickListener, confirm validates through
 * MultiClickListener, keyboard changes reposition content through CallbackAdapter, and each
 * dismissal reaches the callback through EditDialogDismissListener. The constructor does all
 * binding and wiring, so show only sizes the window, requests the keyboard and focus, and displays
 * the dialog. A text watcher keeps the confirm button and error text in step with the input.
 */
package app.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.isValidFileName
import app.databinding.RenameBinding
import app.dialogs.DialogStyle
import app.dialogs.RenameCallback
import views.ViewLookup as ViewBinders
import com.example.voicerecorder.R
import softinput.attachKeyboardListener

/**
 * Full-screen, non-cancelable rename dialog. takenNames holds names treated as taken; null
 * disables the duplicate check. A non-null initial pre-fills the input.
 */
class RenameDialog(
    title: String,
    val context: Context,
    inflater: LayoutInflater,
    val callback: RenameCallback,
    initial: String?,
    val takenNames: Array<String>?
) {

    /**
     * binding is non-null after init; a missing view throws NullPointerException that names that
     * view.
     */
    val binding: RenameBinding
    val dialog: Dialog

    init {
        val view = inflater.inflate(R.layout.rename, null, false)

        // id of the view that could not be found, reported when binding fails
        var missingId = R.id.input
        // Each lookup sets missingId before searching, so the first null return leaves it naming
        // that view. The lookup order is input, error_text, close_button, content_layout,
        // confirm_button, title_text.
        val bound = run {
            val input = ViewBinders.findChildViewById(R.id.input, view) as AppCompatEditText?
                ?: return@run null
            missingId = R.id.error_text
            val errorText = ViewBinders.findChildViewById(R.id.error_text, view) as TextView?
                ?: return@run null
            missingId = R.id.close_button
            val closeButton = ViewBinders.findChildViewById(R.id.close_button, view) as ImageView?
                ?: return@run null
            // The inflated root is cast to ConstraintLayout and passed as both root and
            // rootLayout.
            val layout = view as ConstraintLayout
            missingId = R.id.content_layout
            val contentLayout = ViewBinders.findChildViewById(R.id.content_layout, view) as ConstraintLayout?
                ?: return@run null
            missingId = R.id.confirm_button
            val confirmButton = ViewBinders.findChildViewById(R.id.confirm_button, view) as TextView?
                ?: return@run null
            missingId = R.id.title_text
            val titleText = ViewBinders.findChildViewById(R.id.title_text, view) as TextView?
                ?: return@run null
            RenameBinding(
                layout,
                input,
                errorText,
                closeButton,
                layout,
                contentLayout,
                confirmButton,
                titleText
            )
        }
        binding = bound ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
        dialog = Dialog(context)


        with(binding) {

            input.setHint(context.getString(R.string.enter_name))

            closeButton.setOnClickListener(
                ActionClickListener(this@RenameDialog, 0)
            )

            // setText runs before the watcher is added, so the initial button state is set by hand
            // below. Select-all-on-focus lets typing replace the pre-filled name.
            if (initial != null) {
                input.setText(initial)
                input.setSelectAllOnFocus(true)
            }

            // Unlike the watcher, this check trims, so a whitespace-only initial name starts with
            // the button disabled.
            if (input.text.toString().trim().isEmpty()) {
                confirmButton.setBackgroundResource(R.drawable.ic_grey_background)
                confirmButton.setTextColor(Color.parseColor("#80FFFFFF"))
                confirmButton.isEnabled = false
            } else {
                confirmButton.setBackgroundResource(R.drawable.ic_blue_background)
                confirmButton.setTextColor(Color.WHITE)
                confirmButton.isEnabled = true
            }

            // context must be an Activity or this cast throws.
            attachKeyboardListener(
                context as Activity,
                CallbackAdapter(this@RenameDialog, 0)
            )

            input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {}

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Empty text disables the button but leaves any error text in place. Non-empty
                    // text enables it, then an invalid filename shows the error and disables it
                    // again while it stays blue. For example, deleting the one bad character from
                    // a name clears the error and re-enables confirm.
                    if (s.toString().isEmpty()) {
                        binding.confirmButton.setBackgroundResource(R.drawable.ic_grey_background)
                        binding.confirmButton.setTextColor(Color.parseColor("#80FFFFFF"))
                        binding.confirmButton.isEnabled = false
                    } else {
                        binding.confirmButton.setBackgroundResource(R.drawable.ic_blue_background)
                        binding.confirmButton.setTextColor(Color.WHITE)
                        binding.confirmButton.isEnabled = true

                        if (s.toString().isValidFileName()) {
                            binding.errorText.text = ""
                            binding.confirmButton.isEnabled = true
                        } else {
                            binding.errorText.text =
                                context.getString(R.string.invalid_filename)
                            binding.confirmButton.isEnabled = false
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })

            titleText.text = title

            confirmButton.setOnClickListener(
                MultiClickListener(this@RenameDialog, 0)
            )
        }

        dialog.setOnDismissListener(
            EditDialogDismissListener(this)
        )

        // Back presses and outside taps do not dismiss the dialog.
        dialog.setCancelable(false)
        dialog.setContentView(binding.root)

        dialog.window?.let { DialogStyle.applyBackground(Color.TRANSPARENT, it) }
    }

    /**
     * Window size and soft-input mode are set before show. When confirm succeeds,
     * MultiClickListener replaces this keyboard request with ALWAYS_HIDDEN.
     */
    fun show() {
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )

        binding.input.requestFocus()

        dialog.show()
    }
}
