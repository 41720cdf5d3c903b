/*
 * Factory functions and extensions let the settings pages build rows and lists with their own
 * parameter names. The row factories map those names onto GenericItem fields: showSwitch to
 * isSelectable, checked to isSelected, and a language tag to extra. The Extra and subtitle
 * extensions read extra as a String and expose text2; Extra is null for any row whose extra is not
 * a String. Each adapter factory copies the caller's list into a new mutable list, so the adapter
 * and the caller never share one list object.
 */
package app.recordings

/*
 * The settings pages build their rows and lists under these names; each stands for a
 * [GenericItem] or a [SettingsListAdapter] as those classes take them.
 */

/**
 * A row of a settings sub-page: [id] is what a tap reports, [viewType] 0 a setting and 1 a
 * divider. A row with [showSwitch] shows its on/off icon, on when [checked].
 */
fun GenericItem(
    id: Int,
    title: String? = null,
    subtitle: String? = null,
    checked: Boolean = false,
    showSwitch: Boolean = true,
    viewType: Int = 0,
): GenericItem<Int> = GenericItem(
    itemId = id, text1 = title, text2 = subtitle, isSelectable = showSwitch, isSelected = checked, itemType = viewType
)

/** A language row: its flag [resourceId], its name [text] and its language tag [Extra] ("sys" for the system's). */
fun GenericItem(resourceId: Int, text: String, Extra: String): GenericItem<Int> =
    GenericItem(itemId = resourceId, icon1 = resourceId, text1 = text, itemType = 0, extra = Extra)

/** The language tag a language row carries. */
val GenericItem<*>.Extra: String?
    get() = extra as? String

/** A settings row's second line. */
var GenericItem<*>.subtitle: String?
    get() = text2
    set(value) {
        // The setter changes the row object itself, so every list holding that row shows the new
        // second line once the row is redrawn.
        text2 = value
    }

/** A settings sub-page's list: a tap on a row toggles its switch icon ([icons]: off, on) and reports its id to [click]. */
fun SettingsListAdapter(items: List<GenericItem<Int>>, icons: Pair<Int, Int>? = null, click: (Int) -> Unit) =
    SettingsListAdapter(items.toMutableList(), iconResources = icons, onItemClick = click)

/**
 * The main settings list: each [SettingsItem] drawn by its view type, a tap reporting the row's
 * id to [listener].
 */
fun SettingsListAdapter(list: List<SettingsItem>, listener: (Int) -> Unit) = SettingsListAdapter(
    list.mapTo(mutableListOf()) {
        // The adapter's types 3 and 4 are its empty and loading layouts, which bind no text, so the
        // account header (3) and the premium banner (4) are drawn as text rows.
        GenericItem(itemId = it.id, text1 = it.title, text2 = it.subtitle, isSelectable = false, itemType = if (it.viewType > 2) 0 else it.viewType)
    },
    clickMode = 0,
    onItemClick = listener,
)
