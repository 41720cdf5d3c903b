/*
 * Serves as a no-argument callback; invoking it finishes the EditorActivity it was built with.
 */
package editing

import com.example.voicerecorder.screens.editor.EditorActivity

/** Closing the message that the recording could not be loaded: there is nothing to edit, so the editor closes. */
class CloseEditorListener(private val activity: EditorActivity) : () -> Unit {
    override fun invoke() = activity.finish()
}
