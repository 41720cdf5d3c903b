package app.recordings

/**
 * One row of the settings list: [id] tells the row handler which setting was tapped, and
 * [viewType] how the row is drawn (0 a setting, 1 a spacer, 2 a section label, 3 the account
 * header, 4 the premium banner).
 */
data class SettingsItem(
    val id: Int,
    val title: String? = null,
    val subtitle: String? = null,
    val viewType: Int = 0
)
