package app.recordings

/**
 * Only text2 and isSelected can change after construction; every other field is fixed.
 */
data class GenericItem<T : Number>(
    override val itemId: T,
    val icon1: Int = -1,
    val icon2: Int = -1,
    val text1: String? = null,
    var text2: String? = null,
    val text3: String? = null,
    override val isSelectable: Boolean = true,
    override var isSelected: Boolean = false,
    override val itemType: Int,
    val extra: Any? = null
) : ListItem<T> {
    /** A one-line item: its value, view type and text, as the editor's speed list makes them. */
    constructor(itemId: T, itemType: Int, text1: String) : this(itemId, -1, -1, text1, null, null, true, false, itemType)
}
