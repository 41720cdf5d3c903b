/*
 * Implements (Int) -> Unit as a class whose invoke ignores the id.
 */
package app.recordings

/** The choice callback of a [SheetOptionsAdapter] made without one: a choice only moves the mark. */
class SheetDefaultCallback : (Int) -> Unit {
    override fun invoke(selectedId: Int) {}
}
