/*
 * Pairs each handler of the options sheet with a second name that it forwards to, and every
 * default is empty. A callback that overrides neither name therefore ignores that button. delete
 * has no second name, and the backup button lands in updateDrive.
 */
package app.dialogs

/**
 * The actions of a recording's options sheet. The recordings list and the player override them
 * under the names they use, so each call passes on to the second name unless the first is
 * overridden.
 */
interface PlayerSheetCallback {
    /** Go on recording at the end of the recording. */
    fun onContinueClick() = continueRecording()

    fun continueRecording() {}

    /** Open the recording in the editor. */
    fun onEditClick() = editRecording()

    fun editRecording() {}

    fun onRenameClick() = renameRecording()

    fun renameRecording() {}

    /** Back the recording up to Drive now. */
    fun onBackupClick() = updateDrive()

    fun updateDrive() {}

    fun onShareClick() = shareRecording()

    fun shareRecording() {}

    /** Show the recording's details. */
    fun onMoreClick() = showInfo()

    fun showInfo() {}

    /** Move the recording to the trash. */
    fun delete() {}

    fun onRingtoneClick() = setRingtone()

    fun setRingtone() {}
}
