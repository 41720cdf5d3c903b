/*
 * Row contracts for list adapters: AdapterItem has an untyped id, and ListItem narrows that id to
 * T by override.
 */
package app.recordings

/**
 * A row of a [BaseBindingAdapter] list: its id, whether it can be chosen and is chosen, and the
 * view type that picks its layout.
 */
interface AdapterItem {
    val itemId: Any?
    val isSelectable: Boolean
    var isSelected: Boolean
    val itemType: Int
}

/** An [AdapterItem] whose id has the type [T] (a settings row's id is an Int). */
interface ListItem<T> : AdapterItem {
    override val itemId: T
}
