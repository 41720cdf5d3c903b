/*
 * Adapts an OkHttp image download to a single callback that runs on the UI thread.
 */
package network

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Receives a downloaded image (the account's profile picture) and hands the decoded bitmap to
 * [onImage] on [activity]'s main thread; a failed or undecodable download hands it null.
 */
class ResponseCallback(private val onImage: (Bitmap?) -> Unit, private val activity: Activity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        // OkHttp delivers its callbacks on a background thread, hence the switch to the UI thread.
        activity.runOnUiThread { onImage(null) }
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response on every path. A non-2xx status, a missing body, or bytes that
        // BitmapFactory cannot decode all give null.
        val bitmap = response.use { if (it.isSuccessful) it.body()?.byteStream()?.let(BitmapFactory::decodeStream) else null }
        activity.runOnUiThread { onImage(bitmap) }
    }
}
