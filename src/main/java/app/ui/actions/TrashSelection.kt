package app.ui.actions

import entities.RecordingItem

/** Whether the trash row is selected, under the name the trash's delete button reads. */
val RecordingItem.isSelectedData: Boolean get() = isSelected
