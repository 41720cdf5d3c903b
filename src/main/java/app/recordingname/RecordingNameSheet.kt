/*
 * Builds and runs a full-screen dialog for naming a recording and choosing its tag. The init block
 * inflates the layout, fills the name box and title according to mode, resolves the starting tag
 * from currentTag, and wires the click and text listeners. show() and dismiss() then open and
 * close the dialog. Tags are picked from a PopupWindow below the tag selector, which
 * watchKeyboard() opens once the soft keyboard is out of the way. selectedTag is the shared state:
 * the init block, TagSelectListener and NewTagCallback each replace it and update the selector's
 * label to match.
 */
package app.recordingname

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.defaultRecordingName
import app.analytics.hideKeyboard
import app.analytics.isValidFileName
import app.databinding.RecordingNameBinding
import app.dialogs.DialogCallback
import app.dialogs.DialogStyle as MultiCallback
import app.dialogs.TagCreationCallback
import softinput.attachKeyboardListener
import app.listeners.SoftInputListener
import clicklisteners.ActionClickListener
import app.recordingname.ActionClickListener as SheetClickListener
import com.example.voicerecorder.R
import com.example.voicerecorder.databases.RecorderDatabase
import com.example.voicerecorder.models.TagModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The tags list is changed in place, because NewTagCallback appends each created tag to it, so the
 * caller's list grows as well.
 */
class RecordingNameSheet(
    val activity: Activity,
    val inflater: LayoutInflater,
    val tags: ArrayList<TagModel>,
    val initialName: String?,
    val currentTag: String,
    val existingNames: List<String>,
    val mode: Int,
    val listener: DialogCallback,
    val anchorView: View?
) {

    /**
     * Stays true until the first show(), so later shows leave focus and the soft-input mode as
     * they are.
     */
    var firstShow: Boolean = true

    /** The activity, as the sheet's listeners name it. */
    val context: Context get() = activity
    val binding: RecordingNameBinding

    val dialog: Dialog
    /**
     * Starts as a none tag with id 0, and an id of 0 is what makes the selector show the none_tag
     * string.
     */
    var selectedTag: TagModel

    /**
     * Inflated once and reused for every popup showing, and NewTagCallback looks up its list again
     * to swap in a new adapter.
     */
    val popupView: View = LayoutInflater.from(activity).inflate(R.layout.tags_sheet, null)
    val popup = PopupWindow(activity)
    /**
     * One instance is shared by the first adapter and by every adapter rebuilt after a tag is
     * created.
     */
    val tagSelectListener = TagSelectListener()

    init {
        val noneTag = TagModel(0, activity.getString(R.string.none_tag))
        selectedTag = noneTag
        binding = RecordingNameBinding.inflate(inflater)

        dialog = Dialog(activity)

        // Mode 1212 starts from a generated default name, while 1213, 1214 and 1215 start from the
        // trimmed initialName, with only 1213 titled as a rename. Any other mode leaves the box
        // empty and the title unset.
        when (mode) {
            1212 -> {
                binding.nameBox.setText(defaultRecordingName(activity))
                binding.messageText.text = activity.getString(R.string.new_recording_title)
            }
            1213 -> {
                binding.nameBox.setText(initialName.toString().trim())
                binding.messageText.text = activity.getString(R.string.rename)
            }
            1214 -> {
                binding.nameBox.setText(initialName.toString().trim())
                binding.messageText.text = activity.getString(R.string.new_recording_title)
            }
            1215 -> {
                binding.nameBox.setText(initialName.toString().trim())
                binding.messageText.text = activity.getString(R.string.new_recording_title)
            }
        }

        val softInputListener = SoftInputListener(this)
        attachKeyboardListener(activity, softInputListener)

        // The counter shows the current length over 50, so a 12-character name gives 12/50, and
        // nothing here limits the length.
        binding.charCount.text = "${binding.nameBox.text.toString().length}/50"

        // A non-blank currentTag is matched by trimmed name, so " Work" matches a tag named "Work
        // ". With no match, selectedTag stays the none tag and the id check below sets its label.
        if (currentTag.trim().isNotEmpty()) {
            val match = tags.firstOrNull { it.name.trim() == currentTag.trim() }
            if (match != null) {
                selectedTag = match
                binding.tagSelector.text = match.name
            }
        } else {
            selectedTag = noneTag
            binding.tagSelector.text = noneTag.name
        }

        if (selectedTag.id == 0) {
            binding.tagSelector.text = activity.getString(R.string.none_tag)
        }

        binding.closeButton.setOnClickListener(ActionClickListener(this, 1))

        val tagsList = popupView.findViewById<RecyclerView>(R.id.tagsList)
        tagsList.adapter = TagListAdapter(tags, tagSelectListener, selectedTag)

        val createTagView = popupView.findViewById<TextView>(R.id.createTag)
        createTagView.setOnClickListener(TagSheetClickListener(this, createTagView))
        binding.tagSelector.setOnClickListener(DialogClickListener(this, 0))

        // This first state only checks for an empty name, and the file-name validity check and its
        // error message only run once the text changes.
        if (binding.nameBox.text.toString().isEmpty()) {
            binding.saveButton.setBackgroundResource(R.drawable.gradient_btn_disabled)
            binding.saveButton.setTextColor(Color.parseColor("#80FFFFFF"))
            binding.saveButton.isEnabled = false
        } else {
            binding.saveButton.setBackgroundResource(R.drawable.gradient_btn)
            binding.saveButton.setTextColor(Color.parseColor("#FFFFFF"))
            binding.saveButton.isEnabled = true
        }

        binding.nameBox.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // Empty text disables saving but leaves the message text as it was. Non-empty text
                // enables saving only when isValidFileName accepts it, and a valid name clears the
                // title line.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val length = s.toString().length
                    if (length > 0) {
                        if (isValidFileName(s.toString())) {
                            binding.saveButton.setBackgroundResource(R.drawable.gradient_btn)
                            binding.saveButton.setTextColor(Color.parseColor("#FFFFFF"))
                            binding.saveButton.isEnabled = true
                            binding.messageText.text = ""
                        } else {
                            binding.saveButton.setBackgroundResource(R.drawable.gradient_btn_disabled)
                            binding.saveButton.setTextColor(Color.parseColor("#80FFFFFF"))
                            binding.saveButton.isEnabled = false
                            binding.messageText.text = activity.getString(R.string.invalid_title)
                        }
                    } else {
                        binding.saveButton.setBackgroundResource(R.drawable.gradient_btn_disabled)
                        binding.saveButton.setTextColor(Color.parseColor("#80FFFFFF"))
                        binding.saveButton.isEnabled = false
                    }
                    binding.charCount.text = "${s.toString().length}/50"
                }

                override fun afterTextChanged(s: Editable?) {}
            }
        )

        binding.saveButton.setOnClickListener(SheetClickListener(this, 0))
        dialog.setContentView(binding.root)
        dialog.ownerActivity = activity
        dialog.window?.let { window -> MultiCallback.setWindowBackground(Color.TRANSPARENT, window) }
    }

    /**
     * Does nothing when the dialog is not showing; otherwise the keyboard is hidden from the name
     * box before the dialog goes.
     */
    fun dismiss() {
        if (dialog.isShowing) {
            hideKeyboard(activity, binding.nameBox)
            dialog.dismiss()
        }
    }

    fun show() {
        // The window is sized to fill the screen on every call, before the dialog is shown.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        // Only the first show focuses the name box and opens the keyboard
        if (firstShow) {
            binding.nameBox.requestFocus()
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            firstShow = false
        }

        dialog.show()
    }

    // Hides the keyboard if it is open, waits for it to close, then shows the tag popup
    suspend fun watchKeyboard() {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden and focus cleared only when the name box holds the input method.
        // The 200 ms suspend that follows lets the keyboard close before the selector's screen
        // position is read and the popup is placed.
        if (inputMethodManager.isActive(binding.nameBox)) {
            withContext(Dispatchers.Main) {
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                hideKeyboard(activity, binding.nameBox)
                binding.nameBox.clearFocus()
            }
            delay(200)
        }
        withContext(Dispatchers.Main) {
            binding.arrowIcon.setImageResource(R.drawable.bg_item_white)
            val anchorPosition = IntArray(2)
            binding.tagSelector.getLocationOnScreen(anchorPosition)
            // Measuring with UNSPECIFIED lets the popup view take its natural height, while the
            // width is copied from the selector so the dropdown lines up under it.
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            popupView.measure(measureSpec, measureSpec)
            popupView.layoutDirection = View.LAYOUT_DIRECTION_LOCALE
            popupView.textDirection = View.TEXT_DIRECTION_LOCALE
            popup.contentView = popupView
            popup.width = binding.tagSelector.measuredWidth
            popup.height = popupView.measuredHeight
            // The popup is focusable with a transparent background, and PopupDismissListener
            // receives the sheet when the popup closes.
            popup.isFocusable = true
            popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popup.setOnDismissListener(PopupDismissListener(this@RecordingNameSheet))
            popup.showAsDropDown(binding.tagSelector)
        }
    }

    inner class TagSelectListener : TagListAdapter.Listener {
        /**
         * Closes the popup first, then records the choice, and a tag with id 0 is labelled with
         * the none_tag string instead of its own name.
         */
        override fun onTagSelected(tag: TagModel) {
            popup.dismiss()
            selectedTag = tag
            binding.tagSelector.text = tag.name
            if (selectedTag.id == 0) {
                binding.tagSelector.text = activity.getString(R.string.none_tag)
            }
        }
    }

    inner class NewTagCallback(private val textView: TextView) : TagCreationCallback {
        override fun onTagCreated(name: String) {
            // Non-negative id taken from the current time
            val tagId = System.currentTimeMillis().toInt().let { if (it < 0) it * -1 else it }
            val tag = TagModel(tagId, name)
            // The database write runs on a new IO scope and is not awaited, so the list, selection
            // and label below change at once, before the write finishes.
            val coroutineScope = CoroutineScope(Dispatchers.IO)
            coroutineScope.launch {
                val database = RecorderDatabase.getInstance(textView.context)
                database.recordingDao().updateTag(tag)
            }
            tags.add(tag)
            selectedTag = tag
            binding.tagSelector.text = name
            // A fresh adapter is built so the new tag and the new selection appear the next time
            // the popup opens.
            val tagsList = popupView.findViewById<RecyclerView>(R.id.tagsList)
            tagsList.adapter = TagListAdapter(tags, tagSelectListener, selectedTag)
            // A created tag whose name equals the none_tag string keeps that string as the label,
            // just as an id-0 tag does elsewhere.
            if (selectedTag.name == textView.context.getString(R.string.none_tag)) {
                binding.tagSelector.text = textView.context.getString(R.string.none_tag)
            }
            // Creating a tag and cancelling both show the dialog again.
            dialog.show()
        }

        override fun onCancelled() {
            dialog.show()
        }
    }
}
