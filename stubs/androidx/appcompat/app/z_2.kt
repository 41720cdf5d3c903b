// Stand-in for an internal of androidx.appcompat (R8 name z, a serial executor) that
// app.task.TaskRunnable calls; the real class is not public. Does nothing.
package androidx.appcompat.app

class z_2 {
    /** Runs the next queued task. */
    class a_2 {
        fun a() {}
    }
}
