/*
 * A no-argument Kotlin function bound to one editor, so it can be passed wherever a () -> Unit
 * callback is taken.
 */
package app.ui.listeners

import com.example.voicerecorder.screens.editor.EditorActivity

class EditorTutorialDismissCallback(private val activity: EditorActivity) : Function0<Unit> {
    override fun invoke() {
        // Clears the reference once the dialog is dismissed.
        activity.tutorialDialog = null
    }
}
