// Stand-in for R8-renamed androidx.core content-receiving internals (the content payload and its
// builders, and the view helper that hands it on), which app.ui.dialogs.CallbackAdapter
// names; no published library has these names. Nothing in the app builds them.
package contentview

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.View

/** Content offered to a view. */
class ContentPayload(val clip: ClipData?, val source: Int) {

    interface Builder {
        fun setLinkUri(uri: Uri?)
        fun setExtras(extras: Bundle?)
        fun build(): ContentPayload
    }

    /**
     * Both builders drop the link URI and the extras, whereas the ContentInfoCompat builders in
     * androidx.core keep them on the payload they build.
     */
    class PlatformBuilder(private val clip: ClipData, private val source: Int) : Builder {
        override fun setLinkUri(uri: Uri?) {}
        override fun setExtras(extras: Bundle?) {}
        override fun build() = ContentPayload(clip, source)
    }

    class CompatBuilder : Builder {
        var clip: ClipData? = null
        var source = 0
        override fun setLinkUri(uri: Uri?) {}
        override fun setExtras(extras: Bundle?) {}
        override fun build() = ContentPayload(clip, source)
    }
}

object ViewContentHelper {
    /** Hands [payload] to [view]; returns what the view did not take (here all of it). */
    fun receiveContent(view: View, payload: ContentPayload): ContentPayload? = payload
}
