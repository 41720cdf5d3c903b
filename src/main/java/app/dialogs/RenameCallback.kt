/*
 * Two forwarding pairs for the rename dialog's reports, each ending in an empty default, so an
 * implementer that overrides nothing reacts to nothing.
 */
package app.dialogs

/**
 * What the rename dialog reports: the accepted name, then its dismissal (which follows every
 * close, after a rename too). The recording name sheet overrides these under its tag names, so
 * each call passes on to the next name until one is overridden.
 */
interface RenameCallback {
    fun onRename(name: String) = onTagCreated(name)

    fun onTagCreated(name: String) {}

    fun onDismiss() = onCancelled()

    fun onCancelled() {}
}

/** The rename dialog's answers, under the name the recording name sheet's tag prompt uses. */
typealias TagCreationCallback = RenameCallback
