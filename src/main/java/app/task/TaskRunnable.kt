/*
 * A Runnable that does one of four jobs chosen by kind, casting target and payload to the types
 * that job needs. Kind 0 moves a TextureHolder onto a new SurfaceTexture. Kind 1 runs a Runnable,
 * then calls a() on target. Kind 2 calls a() on target and logs a finished transition. Any other
 * kind passes a map to a static b().
 */
package app.task

import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface

import androidx.appcompat.app.z_2
import androidx.fragment.app.V_2
import androidx.fragment.app.g_2

import com.yandex.mobile.ads.impl.g72

class TaskRunnable(val kind: Int, val target: Any, val payload: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val holder = target as TextureHolder
                val oldSurfaceTexture: SurfaceTexture? = holder.surfaceTexture
                val oldSurface: Surface? = holder.surface
                val newSurfaceTexture = payload as SurfaceTexture
                val newSurface = Surface(newSurfaceTexture)
                // The new surface is installed and announced to listeners before the old texture
                // and surface are released, so listeners switch over before the old ones are
                // freed.
                holder.surfaceTexture = newSurfaceTexture
                holder.surface = newSurface
                for (listener in holder.listeners) {
                    listener.onSurfaceAvailable(newSurface)
                }

                oldSurfaceTexture?.release()
                oldSurface?.release()
            }

            1 -> {
                val runnable = payload as Runnable
                val timer = target as z_2.a_2

                // The finally block makes a() run even when the runnable throws, and the exception
                // still propagates.
                try {
                    runnable.run()
                } finally {
                    timer.a()
                }
            }

            2 -> {
                val host = target as g_2.c_2
                val operationInfo = payload as V_2.b_2

                host.a()

                val isLogEnabled = Log.isLoggable("FragmentManager", Log.VERBOSE)

                if (isLogEnabled) {
                    Log.v("FragmentManager", "Transition for operation $operationInfo has completed")
                }
            }

            else -> {
                val adManager = target as g72
                val adData = payload as Map<*, *>

                g72.b(adManager, adData)
            }
        }
    }
}
