/*
 * Shared helpers for the recorder screens: permission and service checks, labels for numeric
 * settings and states, the info and permission dialogs, the Lottie snackbar, amplitude-sample JSON
 * conversion, time formatting and fire-and-forget analytics. Every function is stateless and reads
 * only its arguments, the context's resources and system services, so they can be called in any
 * order. The label helpers share one convention: a value outside their fixed table returns a
 * placeholder string instead of throwing.
 */
package app.analytics

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import entities.AmplitudeSample
import com.airbnb.lottie.LottieAnimationView
import com.example.voicerecorder.R
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
    // Int.MAX_VALUE below asks for every running service with no cap, and the search stops at the
    // first class-name match.
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Services are matched by fully qualified class name. On newer Android versions
    // getRunningServices lists only the caller's own services.
    for (service in manager.getRunningServices(Int.MAX_VALUE)) {
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}

/**
 * Returns true only when every check passes. Up to API 29 that means RECORD_AUDIO plus both
 * storage permissions, on API 30 to 32 only RECORD_AUDIO, and from API 33 RECORD_AUDIO plus
 * READ_MEDIA_AUDIO.
 */
fun Context.hasAllPermissions(): Boolean {
    val recordPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    // Storage permissions are checked only up to API 29 (Q). Above that they count as held.
    val readStoragePermission = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    val writeStoragePermission = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    // READ_MEDIA_AUDIO is checked only from API 33 (TIRAMISU). Below that it counts as held.
    val readMediaAudioPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED

    return recordPermission && readStoragePermission && writeStoragePermission && readMediaAudioPermission
}

fun AppCompatActivity.readUiMode() {
    val uiMode = resources.configuration.uiMode
}


/**
 * Lists the permissions still to request, in the order record, read storage, write storage, media
 * audio. With nothing granted it returns the first three on API 29, and the record and media
 * entries on API 33.
 */
fun Context.getMissingPermissions(): ArrayList<String> {
    val recordPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    val readStoragePermission = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    val writeStoragePermission = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    val readMediaAudioPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED

    // This uses the same rules as hasAllPermissions, so the list is empty exactly when that
    // returns true. Keep the two functions in sync.
    val list = ArrayList<String>()

    if (!recordPermission) list.add(android.Manifest.permission.RECORD_AUDIO)
    if (!readStoragePermission) list.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    if (!writeStoragePermission) list.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    if (!readMediaAudioPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) list.add(android.Manifest.permission.READ_MEDIA_AUDIO)

    return list
}

/**
 * Only the two sources matched here get a label; any other value, such as AudioSource.DEFAULT (0),
 * returns "N/A".
 */
fun Context.getSourceLabel(source: Int): String {
    return when (source) {
        MediaRecorder.AudioSource.MIC -> getString(R.string.mic)
        2 -> getString(R.string.voice_recognition)
        else -> "N/A"
    }
}

/**
 * Maps the recording error codes 101 to 104 to their messages, using the host only to look up
 * strings; any other code returns "N/A".
 */
fun getErrorMessage(error: Int, host: FragmentActivity): String {
    return when (error) {
        101 -> host.getString(R.string.recording_failed_while_recording_is_in_progress)
        102 -> host.getString(R.string.recording_failed_cant_create_directory)
        103 -> host.getString(R.string.recording_failed_cant_open_output_file)
        104 -> host.getString(R.string.recording_unknown_error_check_for_additional_error_message)
        else -> "N/A"
    }
}

/**
 * Only these exact rates get a label, so an unlisted rate such as 22050 returns "N/A".
 */
fun Context.getSampleRateLabel(sampleRate: Int): String {
    return when (sampleRate) {
        8000 -> getString(R.string.sampling_rate_8000_low)
        12000 -> getString(R.string.sampling_rate_12000_medium)
        16000 -> getString(R.string.sampling_rate_16000_medium)
        24000 -> getString(R.string.sampling_rate_24000_medium)
        32000 -> getString(R.string.sampling_rate_32000_high)
        44100 -> getString(R.string.sampling_rate_44100_ultra)
        48000 -> getString(R.string.sampling_rate_48000_ultra)
        else -> "N/A"
    }
}

/**
 * Bitrates are matched exactly in bits per second, so 128000 gives "128kbps" while 128 gives
 * "N/A".
 */
fun getBitrateLabel(bitrate: Int): String {
    return when (bitrate) {
        32000 -> "32kbps"
        64000 -> "64kbps"
        96000 -> "96kbps"
        128000 -> "128kbps"
        160000 -> "160kbps"
        256000 -> "256kbps"
        else -> "N/A"
    }
}

/**
 * An unknown MIME type returns "N?A", which differs from the "N/A" the other label helpers return.
 */
fun getFormatLabel(mime: String): String {
    return when (mime) {
        "audio/mpeg" -> "MP3"
        "audio/m4a" -> "M4A"
        "audio/x-wav" -> "WAV"
        else -> "N?A"
    }
}

/**
 * The state codes are sparse: only 0, 1, 5 and 9 have labels, and every other value returns "N/A".
 */
fun Context.getStatusText(state: Int): String {
    return when (state) {
        0 -> getString(R.string.in_progress)
        1 -> getString(R.string.paused)
        5 -> getString(R.string.playing)
        9 -> getString(R.string.recording_status)
        else -> "N/A"
    }
}

/**
 * Blank or whitespace-only text is rejected. Because '.' is rejected, the user cannot type an
 * extension, although spaces are allowed.
 */
fun isValidFileName(text: String): Boolean {
    // isEmpty runs on the trimmed text but the character test runs on the original, so inner,
    // leading and trailing spaces all pass. For example, "my note" is valid, while "a.b" and "   "
    // are not.
    return !text.trim().isEmpty() && text.all { ch: Char ->
        ch != '@' && ch != '#' && ch != '%' && ch != '*' && ch != '!' && ch != '<' && ch != '>'
                && ch != '?' && ch != '^' && ch != '-' && ch != '+'
                && ch != '=' && ch != '\\' && ch != '\'' && ch != '/'
                && ch != '\"' && ch != '&' && ch != '{'
                && ch != '}' && ch != '[' && ch != ']' && ch != '|'
                && ch != '`' && ch != '~' && ch != '.' && ch != '\n'
                && ch != ':'
    }
}



fun Context.showInfoDialog(title: String?, msg: String) {
    // Inflating with a null parent drops the root's layout params, so the window size is set
    // explicitly below.
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_info, null, false)
    val dialog = Dialog(this)
    val titleView = view.findViewById<TextView>(R.id.title)
    val descriptionView = view.findViewById<TextView>(R.id.description)
    val okButton = view.findViewById<TextView>(R.id.ok)
    titleView.text = title
    descriptionView.text = msg
    // OK only dismisses the dialog; nothing is reported back to the caller.
    okButton.setOnClickListener { v: View? -> dialog.dismiss() }
    dialog.setContentView(view)
    // getWindow can return null, so each use is guarded.
    if (dialog.window != null) {
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    if (dialog.window != null) {
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    dialog.show()
}

fun Activity.showActionDialog(description: String, success: () -> Unit) {
    // Built the same way as showInfoDialog, but the title is always the permissions-not-granted
    // string.
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_info, null, false)
    val dialog = Dialog(this)
    val titleView = view.findViewById<TextView>(R.id.title)
    val descriptionView = view.findViewById<TextView>(R.id.description)
    val okButton = view.findViewById<TextView>(R.id.ok)
    titleView.text = getString(R.string.permissions_not_granted)
    descriptionView.text = description
    // The callback runs before the dialog is dismissed.
    okButton.setOnClickListener {
        success.invoke()
        dialog.dismiss()
    }
    dialog.setContentView(view)
    if (dialog.window != null) {
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    if (dialog.window != null) {
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    dialog.show()
}

fun Activity.isNetworkConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // This is null when there is no default network.
    val activeNetwork = connectivityManager.activeNetworkInfo
    return activeNetwork != null && activeNetwork.isConnected
}


/**
 * Like getFormatLabel but also names the codec and file extension; for example, "audio/m4a" gives
 * "AAC(.m4a)", and unknown types return "N/A".
 */
fun getFormatDescription(mimeType: String): String {
    return when (mimeType) {
        "audio/mpeg" -> "MP3(.mp3)"
        "audio/m4a" -> "AAC(.m4a)"
        "audio/x-wav" -> "PCM(.wav)"
        else -> "N/A"
    }
}

/**
 * "dur" is read through its string form and trimmed, so a number or a numeric string both parse. A
 * missing key throws JSONException.
 */
fun JSONObject.recordingFromJson(): AmplitudeSample {
    // Reads the fields that recordingToJson writes. amp comes back through getDouble, which
    // accepts the numeric string that function stores, and dur through getString, which accepts
    // the stored number.
    return AmplitudeSample(
        java.lang.Long.parseLong(this.getString("dur").trim()),
        this.getDouble("amp").toFloat(),
        this.getBoolean("mark"),
        null,
        this.getString("rid")
    )
}

/**
 * Only rid, amp, dur and mark are written. amp is stored as its string form and dur as a number,
 * so a reader must coerce both; for example, amp 0.5f is stored as "0.5".
 */
fun recordingToJson(recording: AmplitudeSample): JSONObject {
    val itemObject = JSONObject()
    itemObject.put("rid", recording.rid)
    itemObject.put("amp", recording.amp.toString())
    itemObject.put("dur", recording.dur)
    itemObject.put("mark", recording.mark)
    return itemObject
}

/**
 * For example, 16 dp at density 2.0 gives 32 px.
 */
fun Resources.dpToPx(dp: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        this.displayMetrics
    )
}



// Shows a snackbar whose content is replaced by a custom layout with a Lottie animation on a transparent background.
@SuppressLint("RestrictedApi")
fun Context.showLottieSnackbar(
    view: View,
    animationName: String?,
    animationStyle: Int,
    duration: Int
) {
    val inflater = LayoutInflater.from(this)
    // The layout is inflated without a parent because it is added to the snackbar's layout by hand
    // below.
    val snackbarView = inflater.inflate(R.layout.custom_snackbar, null)
    // A null name is passed straight to setText, which shows empty text.
    snackbarView.findViewById<TextView>(R.id.tv_SubTitle).setText(animationName)
    val animationView = snackbarView.findViewById<LottieAnimationView>(R.id.animationView)
    // Any style other than 0 uses the delete animation.
    when (animationStyle) {
        0 -> {
            animationView.setAnimation(R.raw.error)
        }

        1 -> {
            animationView.setAnimation(R.raw.delete)
        }

        else -> {
            animationView.setAnimation(R.raw.delete)
        }
    }
    animationView.playAnimation()
    // The snackbar's own message is empty because the text comes from the custom layout's
    // subtitle. duration is passed through as either a Snackbar length constant or a time in
    // milliseconds.
    val snackbar = Snackbar.make(view, "", duration)
    val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
    // Index 0 places the custom layout before the snackbar's own message views.
    snackbarLayout.addView(snackbarView, 0)
    // The transparent background leaves only the custom layout visible.
    snackbar.view.setBackgroundColor(Color.TRANSPARENT)
    snackbar.show()
}


/**
 * Seconds and minutes wrap at 60 but hours do not. The hour field appears only from one full hour,
 * so 3_661_000 gives "01:01:01" and 59_000 gives "00:59".
 */
fun formatDuration(ms: Long): String {
    val seconds = ms / 1000 % 60
    val minutes = ms / (1000 * 60) % 60
    val hours = ms / (1000 * 60 * 60)
    return if (ms >= 1000 * 60 * 60) {
        String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
    }
}

fun formatTimeSpaced(ms: Long): String {
    val seconds = ms / 1000 % 60
    val minutes = ms / (1000 * 60) % 60
    val hours = ms / (1000 * 60 * 60)
    // This always prints three fields. 65_000 gives "00:01:05".
    return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds)
}

fun Context.logEvent(name: String?, value: String?) {
    // Any exception is printed and swallowed, so logging never fails the caller.
    try {
        val bundle = Bundle()
        // The event name is also used as the single parameter key.
        bundle.putString(name, value)
        val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // name!! throws for a null name, and the catch then drops that event like any other
        // logging failure.
        firebaseAnalytics.logEvent(name!!, bundle)
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}

fun Context.hideKeyboard(view: EditText) {
    try {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Passing 0 as the flags hides the keyboard however it was shown; the view only supplies
        // the window token.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
