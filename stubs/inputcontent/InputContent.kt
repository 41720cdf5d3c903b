// Stand-in for R8-renamed androidx.core input-content internals (content an input method commits),
// which app.ui.dialogs.CallbackAdapter names; no published library has these names.
package inputcontent

import android.content.ClipDescription
import android.net.Uri

class InputContent(val impl: Impl) {
    interface Impl {
        val description: ClipDescription
        fun requestPermission()
        fun getInputContentInfo(): Any?
        fun contentUri(): Uri
        fun linkUri(): Uri?
    }
}
