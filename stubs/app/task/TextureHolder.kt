// Stand-in for an R8-renamed video surface holder of a player library that app.task.TaskRunnable
// updates; no published library has this name. Called members only.
package app.task

import android.graphics.SurfaceTexture
import android.view.Surface

/** Holds the current video surface and tells listeners of a new one. */
class TextureHolder {
    var surfaceTexture: SurfaceTexture? = null
    var surface: Surface? = null
    val listeners: MutableList<Listener> = ArrayList()

    /** Told when a new surface is ready. */
    interface Listener {
        fun onSurfaceAvailable(surface: Surface)
    }
}
