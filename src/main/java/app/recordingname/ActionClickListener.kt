/*
 * Handles clicks for three screens, chosen by kind. Kind 0 checks the name and tag typed into a
 * RecordingNameSheet and passes them to its listener. Kind 1 moves a PlayerActivity to its next
 * playback speed. Any other kind adds a flag mark in a RecorderActivity. The target is cast to the
 * screen type that matches its kind, so a mismatched pair throws ClassCastException. Kinds other
 * than 0 share the static ClickGuard.locked gate: a tap sets it and posts ClickGateResetTask on
 * the main looper 500 ms later, so any guarded button tapped in that window does nothing.
 */
package app.recordingname

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import app.analytics.AppPaths
import app.analytics.isServiceRunning
import app.analytics.isValidFileName
import app.ui.dialogs.isValidFileName
import app.recorder.SaveFlagTask
import app.recording.ClickGateResetTask
import com.example.voicerecorder.R
import com.example.voicerecorder.models.FlagModel
import com.example.voicerecorder.screens.player.PlayerActivity
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.services.AudioRecorderService

import app.utils.ClickGuard
import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

import java.io.File

class ActionClickListener(val target: Any, val kind: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val owner = target as RecordingNameSheet
                val binding = owner.binding
                // Both inputs are trimmed, so a name of only spaces counts as empty.
                val name = binding.nameInput.text.toString().trim()
                val tag = binding.tagInput.text.toString().trim()
                val context = owner.context

                // The checks run in order and only the first one that fails writes its message, so
                // an empty name hides a missing tag.
                when {
                    name.isEmpty() ->
                        binding.errorText.apply {
                            text = context.getString(R.string.empty_name_error_text)
                        }

                    tag.isEmpty() ->
                        binding.errorText.apply {
                            text = context.getString(R.string.enter_tag)
                        }

                    !name.isValidFileName() ->
                        binding.errorText.apply {
                            text = context.getString(R.string.invalid_characters)
                        }

                    else -> {
                        // Existing names are trimmed before an exact, case-sensitive comparison.
                        val nameFree = owner.existingNames.none { it.trim() == name }
                        val baseDir = AppPaths.appDir
                        // The name is joined straight onto appDir, so the directory string must
                        // end with a separator. A name counts as taken if a .wav, .mp3 or .m4a
                        // file with that name exists.
                        val fileFree = !File("$baseDir$name.wav").exists() &&
                            !File("$baseDir$name.mp3").exists() &&
                            !File("$baseDir$name.m4a").exists()

                        val dialog = owner.dialog
                        val mode = owner.mode
                        val listener = owner.listener
                        // The localized label for no tag is passed on as the fixed string "None",
                        // whatever the language.
                        val realTag = if (tag == context.getString(R.string.none)) "None" else tag
                        val error = binding.errorText

                        // Modes 1212, 1214 and 1215 need a name that is free. Mode 1213 also
                        // accepts the unchanged initial name. Any other mode does nothing and
                        // leaves the sheet open.
                        when (mode) {
                            1212, 1214, 1215 -> {
                                if (fileFree && nameFree) {
                                    listener.onConfirm(name, realTag)
                                    dialog.dismiss()
                                } else {
                                    error.text = context.getString(R.string.name_taken)
                                }
                            }

                            1213 -> {
                                when {
                                    // Keeping the initial name skips the free-name check, since
                                    // that name's own file would count as taken. onConfirm fires
                                    // only if the tag changed. For example, with initial "Memo"
                                    // and tag "Work", entering "Memo" and "Work" closes the sheet
                                    // without a callback. The comparison uses tag, not realTag.
                                    name == owner.initialName.toString().trim() -> {
                                        if (tag != owner.currentTag.trim()) {
                                            listener.onConfirm(name, realTag)
                                        }

                                        dialog.dismiss()
                                    }

                                    !fileFree || !nameFree -> {
                                        error.text = context.getString(R.string.name_taken)
                                    }

                                    else -> {
                                        listener.onConfirm(name, realTag)
                                        dialog.dismiss()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            1 -> {
                val owner = target as PlayerActivity
                // Ignore repeated taps until the reset task clears the flag
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    Handler(Looper.getMainLooper()).postDelayed(ClickGateResetTask(), 500L)
                    // With three speeds and speedIndex 2, next is 3, which is not below the size,
                    // so the else branch resets to index 0 and applies speeds[0].
                    val next = owner.speedIndex + 1
                    owner.speedIndex = next
                    val speeds = owner.speeds
                    // The label shows the applied speed followed by "x", for example "1.5x".
                    if (next < speeds.size) {
                        owner.viewModel.setSpeed(speeds[next])
                        owner.binding.speedText.text = "${speeds[owner.speedIndex]}x"
                    } else {
                        // Wrap around to the first speed
                        owner.speedIndex = 0
                        owner.viewModel.setSpeed(speeds[0])
                        owner.binding.speedText.text = "${speeds[owner.speedIndex]}x"
                    }
                }
            }

            else -> {
                val owner = target as RecorderActivity
                // Ignore repeated taps until the reset task clears the flag
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    Handler(Looper.getMainLooper()).postDelayed(ClickGateResetTask(), 500L)
                    // If the recorder service is not running, the tap still takes the lock but
                    // does nothing else.
                    if (isServiceRunning(owner, AudioRecorderService::class.java)) {
                        // While the service reports "RECORDING", the service places the mark and
                        // an analytics event is logged. Otherwise the mark is added here on the
                        // waveform.
                        if (AudioRecorderService.idleState == "RECORDING") {
                            owner.sendServiceCommand("command_mark_only")
                            val bundle = Bundle()
                            bundle.putString("Mark", "Recording Screen Mark Button Press")
                            owner.analytics?.logEvent("Mark", bundle)
                        } else {
                            val waveform = owner.binding.waveform
                            val index = waveform.currentIndex
                            // Flag the bar at the current position and remember its time
                            val mark = if (index >= 0 && index <= waveform.bars.lastIndex) {
                                waveform.bars[waveform.currentIndex].isFlagged = true
                                waveform.invalidate()
                                Pair(waveform.currentIndex, waveform.bars[waveform.currentIndex].timeMs)
                            } else {
                                null
                            }
                            if (mark != null) {
                                // The new flag starts with empty text.
                                val flag = FlagModel(mark.first.toInt(), mark.second.toLong(), "")
                                owner.flagAdapter.addFlag(flag)
                                val viewModel = owner.viewModel
                                // The recording id comes from the "rec_id" key in
                                // "service_preferences". If it is missing, the flag appears in the
                                // adapter but is not saved.
                                val recordingId = owner.getSharedPreferences("service_preferences", Context.MODE_PRIVATE)
                                    .getString("rec_id", null)
                                val time = mark.second.toLong()
                                if (recordingId != null) {
                                    // The save runs on the IO dispatcher inside viewModelScope, so
                                    // it is cancelled if the view model is cleared.
                                    viewModel.viewModelScope.launch(Dispatchers.IO) { SaveFlagTask(viewModel, recordingId, time).run() }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
