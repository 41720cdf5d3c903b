package app.recordingname

import android.os.Handler
import android.os.Looper
import android.view.View

import app.analytics.logEvent
import app.recording.ClickGateResetTask
import com.example.voicerecorder.screens.drive.AboutBackUpActivity

import app.utils.ClickGuard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DialogClickListener(val owner: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val sheet = owner as RecordingNameSheet
                // The popup is opened in a new coroutine, and the click is logged right after
                // without waiting for it.
                CoroutineScope(Dispatchers.IO).launch { sheet.watchKeyboard() }
                logEvent(sheet.context, "Recordings_Tags", "rename sheet tag clicked")
            }

            else -> {
                val activity = owner as AboutBackUpActivity
                // Ignore repeated taps until the reset task clears the flag
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    // The lock is shared with the gates in ActionClickListener, so a tap here also
                    // blocks those buttons for 500 ms.
                    Handler(Looper.getMainLooper()).postDelayed(ClickGateResetTask(), 500L)
                    activity.finish()
                }
            }
        }
    }
}
