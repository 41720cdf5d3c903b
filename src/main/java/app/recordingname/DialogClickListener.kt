package app.recordingname

import android.os.Handler
import android.os.Looper
import android.view.View

import app.analytics.logEvent
import app.recording.ClickGateResetTask
import com.example.voicerecorder.screens.drive.AboutBackUpActivity

import b9.E_2
import b9.H_2
import b9.T_2
import L.a_2

class DialogClickListener(val owner: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val sheet = owner as RecordingNameSheet
                // TagClickTask is handed to a_2.d, and the click is logged right after without
                // waiting for it.
                a_2.d(E_2.a(T_2.b), null, null, RecordingNameSheet.TagClickTask(sheet, null), 3)
                logEvent(sheet.context, "Recordings_Tags", "rename sheet tag clicked")
            }

            else -> {
                val activity = owner as AboutBackUpActivity
                // Ignore repeated taps until the reset task clears the flag
                if (!H_2.d) {
                    H_2.d = true
                    // H_2.d is shared with the gates in ActionClickListener, so a tap here also
                    // blocks those buttons for 500 ms.
                    Handler(Looper.getMainLooper()).postDelayed(ClickGateResetTask(), 500L)
                    activity.finish()
                }
            }
        }
    }
}
