/*
 * Three extension properties give RecordingNameBinding's fields the names nameInput, tagInput and
 * errorText. Each one returns the bound view itself, not a copy or a wrapper.
 */
package app.recordingname

import android.widget.EditText
import android.widget.TextView
import app.databinding.RecordingNameBinding

// The name sheet's views under the names its save button's listener uses: the name box, the tag
// selector that shows the chosen tag, and the message line that also shows the errors.

val RecordingNameBinding.nameInput: EditText get() = nameBox

val RecordingNameBinding.tagInput: TextView get() = tagSelector

val RecordingNameBinding.errorText: TextView get() = messageText
