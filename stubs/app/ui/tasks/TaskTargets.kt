// Stand-in for R8-renamed library types that the runnables in app.ui.tasks cast their
// targets to (a pending-work counter, its entries and a repository to finish); no published
// library has these names. Called members only, doing nothing.
package app.ui.tasks

/** Counts pending work. */
class PendingTracker {
    var pendingCount = 0

    /** One pending piece of work. */
    class Entry
}

/** Work that can be finished. */
class Repository {
    fun finish() {}
}
