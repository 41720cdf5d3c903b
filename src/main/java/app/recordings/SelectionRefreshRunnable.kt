/*
 * Re-sends the adapter's selectedPosition as a true payload.
 */
package app.recordings

public final class SelectionRefreshRunnable(val adapter: BaseBindingAdapter<*, *>) : Runnable {

    override fun run() {
        adapter.notifyItemChanged(adapter.selectedPosition, true)
    }
}
