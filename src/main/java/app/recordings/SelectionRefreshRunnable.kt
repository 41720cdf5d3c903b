package app.recordings

public final class SelectionRefreshRunnable(val adapter: BaseBindingAdapter<*, *>) : Runnable {

    /**
     * A Boolean payload makes the adapter apply updatePayload after the full bind.
     */
    override fun run() {
        val adapter2 = this.adapter
        adapter2.notifyItemChanged(adapter2.selectedPosition, true)
    }
}
