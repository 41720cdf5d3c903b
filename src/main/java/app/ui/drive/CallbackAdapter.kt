/*
 * Adapts single-value callbacks for three owners. For kind 0, a profile bitmap is saved as a PNG
 * file and shown. For kind 1, a playback position in the same units as the sample durations is
 * turned into a waveform sample index, which moves the pointer, skips a cut region, or ends
 * playback through the waveform listener. Any other kind replaces a view model's tag list.
 */
package app.ui.drive

import android.graphics.Bitmap
import android.util.Log
import androidx.core.content.edit
import app.mitenia.MiteNiaViewModel
import com.example.voicerecorder.models.TagModel
import com.example.voicerecorder.screens.drive.GoogleDrive
import com.example.voicerecorder.screens.editor.EditorActivity
import java.io.FileOutputStream

/**
 * Each kind has its own callback shape. 0 expects a GoogleDrive owner and a Bitmap?, 1 an
 * EditorActivity and an Int?, and any other kind a MiteNiaViewModel and a List<TagModel>. A
 * mismatched owner or value throws ClassCastException.
 */
class CallbackAdapter(
    private val owner: Any,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {

            // ---------------- GoogleDrive : (Bitmap?) -> Unit ----------------
            0 -> {
                val bitmap = value as Bitmap?
                val drive = owner as GoogleDrive

                // A null bitmap is passed to loadProfileImage(null), and nothing is written or
                // stored.
                if (bitmap == null) {
                    drive.loadProfileImage(null)
                } else {
                    val path = drive.getImageFilePath()
                    // The PNG is written before the path is stored, so the saved preference points
                    // at a file already written; use closes the stream even if compress throws.
                    FileOutputStream(path).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    }

                    drive.binding.profileImage.setImageBitmap(bitmap)
                    drive.preferences.prefs.edit { putString("user_image_path", path) }
                }
            }

            // ---------------- EditorActivity : (Int?) -> Unit ----------------
            1 -> {
                val position = value as Int?
                val editor = owner as EditorActivity

                // A null or non-positive position is ignored, so 0 never moves the pointer.
                if (position != null && position > 0) {
                    val waveform = editor.binding.waveform
                    val pIndex = waveform.pointerIndex
                    // A pointerIndex of -1 means there is no active pointer, and the update is
                    // skipped.
                    if (pIndex > -1) {

                        val offset = position.toLong()
                        val amps = waveform.amplitudes

                        // FIND SAMPLE INDEX by TIME
                        val foundIndex: Int? =
                            if (amps.size <= 5000) {
                            // Binary search by duration. A sample matches when the offset lies
                            // within [duration, duration + 100], so 1250 matches a sample at 1200.
                            var start = 0
                            var end = amps.size - 1
                            var result: Int? = null

                            // The halving assumes durations rise with index. An offset that falls
                            // in a gap wider than 100 between samples, or lies past the last
                            // duration plus 100, leaves result null.
                            while (start <= end) {
                                val mid = (start + end) / 2
                                val sample = amps[mid]

                                when {
                                    (offset >= sample.duration && offset <= sample.duration + 100) -> {
                                        result = mid; break
                                    }
                                    sample.duration < offset -> start = mid + 1
                                    else -> end = mid - 1
                                }
                            }
                            result
                           } else {
                                (offset / 100).toInt()
                            }

                        // Above 5000 samples the index is simply offset/100, so 12345 gives 123
                        // and can pass lastIndex. A null from the search only logs.
                        if (foundIndex != null) {
                            // Reaching or passing the last sample counts as the end of the track:
                            // the pointer goes to -1, the listener seeks to 0 and stops. Later
                            // calls then skip at the pIndex check until the pointer is set again.
                            if (foundIndex >= waveform.amplitudes.lastIndex) {
                                // End Of Track
                                waveform.apply {
                                    pointerIndex = -1
                                    Log.d("POPINTER_UPDATE111", "$pointerIndex")

                                    invalidate()

                                    listener?.onSeek(0L)
                                    listener?.onPlaybackStopped()
                                    Log.d("STOPXYZ11111", "1 : $foundIndex :  ${leftHandle.index}")
                                }
                            } else {

                                Log.d("STOPXYZ","2  $foundIndex :  ${waveform.leftHandle.index} ")

                                val mode = waveform.miteNiaMode
                                val left = waveform.leftHandle
                                val right = waveform.rightHandle


                                // In mode 0 the pointer follows playback up to and including the
                                // right handle. Any index past it stops playback and leaves the
                                // pointer where it was.
                                when (mode) {
                                    0 -> {
                                        Log.d("TRIMPART","TRIMPART")
                                        if (foundIndex <= right.index) {
                                            waveform.pointerIndex = foundIndex
                                            waveform.invalidate()
                                        } else {
                                            Log.d("STOP_PLAYING","WAVEFORM STOP PLAYING CALLED")
                                            waveform.listener?.onPlaybackStopped()
                                        }
                                    }

                                    1 -> {
                                        Log.d("CUTPART"," it : $foundIndex left i : ${left.index} , right i : ${right.index} , last : ${waveform.amplitudes.lastIndex}")
                                       // The cut region excludes both handles. With left 10 and
                                       // right 20, index 15 seeks to the duration of sample 21
                                       // without moving the pointer, while 10 or 20 moves the
                                       // pointer.
                                       if (foundIndex > left.index && foundIndex < right.index) {
                                           // Inside the cut region: jump past the right handle or stop
                                           if (right.index + 1 <= waveform.amplitudes.lastIndex) {
                                               waveform.listener?.onSeek(waveform.amplitudes[right.index + 1].duration)
                                           } else {
                                               Log.d("qcvjebqy","vqwerghyre evervgerv")
                                               waveform.listener?.onPlaybackStopped()
                                           }
                                        } else {
                                            // Outside the cut region: move the pointer
                                           Log.d("ELSE_PART","ELSE_PART")
                                            waveform.pointerIndex = foundIndex
                                        }

                                        waveform.invalidate()
                                    }

                                    else -> {
                                        Log.d("ELSE_PART","111111111111111111")
                                    }
                                }

                            }
                        } else {
                            Log.d("UpdatePointerByDuration", "INDEX NULL!")
                        }
                    } else {
                        Log.d("POINTER_NULL","POINTER_NULL : $pIndex")
                    }
                }
            }

            // ---------------- MiteNiaViewModel : (List<TagModel>) -> Unit ----------------
            else -> {
                // The cast is unchecked, so a list of other items only fails when those items are
                // read as TagModel. Tags are cleared and then refilled in order, keeping
                // duplicates.
                val list = value as List<TagModel>
                val viewModel = owner as MiteNiaViewModel

                viewModel.tags.clear()
                for (tag in list) {
                    viewModel.tags.add(tag)
                }
            }
        }
    }
}
