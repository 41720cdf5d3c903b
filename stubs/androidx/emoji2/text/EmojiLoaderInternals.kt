// Stand-in for internals of androidx.emoji2 (R8 names m.b, n and o: the font-request metadata
// loader, the metadata list reader and the metadata repo) that app.dispatch.DispatchRunnable
// calls; their real members are private or package-private. They load nothing.
package androidx.emoji2.text

import android.content.Context
import android.graphics.Typeface
import androidx.core.provider.FontsContractCompat
import java.nio.ByteBuffer

class m_2 {
    /** The metadata loader of a font request. */
    class b_2(val a: Context) {
        /** The lock guarding [h]. */
        val d = Any()

        /** The callback told of the loaded metadata; null once cleaned up. */
        var h: Callback? = null

        /** Fetches the font; there is none here. */
        fun c(): FontsContractCompat.FontInfo = throw RuntimeException("fetchFonts failed")

        /** Cleans up after a load. */
        fun b() {}

        /** Told when the metadata is loaded or failed. */
        class Callback {
            fun b(repo: o_2) {}
            fun a(throwable: Throwable?) {}
        }
    }
}

class n_2 {
    companion object {
        /** Reads the metadata list of a font buffer. */
        fun a(buffer: ByteBuffer): Any = Any()
    }
}

/** The emoji metadata of a typeface. */
class o_2(val typeface: Typeface, val metadata: Any)
