// Stand-in for androidx.activity's private "report fully drawn" executor (R8 name
// ComponentActivity.e), whose pending runnable app.ui.tasks.ActivityRunnable runs once; the real
// class is private to ComponentActivity.
package androidx.activity

class e_2 {
    /** The runnable waiting for the next frame. */
    var d: Runnable? = null
}
