package app.models

/**
 * One row of an option sheet (sort order, orientation, sampling rate, bitrate, save mode): the
 * [id] reported and stored when the row is picked, an icon ([backgroundRes], -1 for none), its
 * [label] and an optional [subtitle].
 */
class SheetOption(
    val id: Int,
    val backgroundRes: Int,
    val label: String,
    val subtitle: String?
) {
    /** A row without subtitle, built with the names the sort and filter sheet uses. */
    constructor(id: Int, iconRes: Int, title: String) : this(id, iconRes, title, null)
}

/** A row of the sort and filter sheet. */
typealias SortOption = SheetOption
