// Stand-in for internals of androidx.fragment's special effects controller (R8 names g and V) that
// app.task.TaskRunnable calls; the real classes are not public. They do nothing.
package androidx.fragment.app

class g_2 {
    /** A running special effect. */
    class c_2 {
        fun a() {}
    }
}

class V_2 {
    /** A fragment operation. */
    class b_2
}
