package app.common

/**
 * The outcome of an editor save (trim or cut, as changes or as a copy), posted by the save jobs
 * for the editor to act on. [code] tells which job it was: 4 trim as copy, 5 cut as copy, 6 trim
 * as changes, 7 cut as changes (5 also for a rejected range).
 */
sealed class SaveResult(val code: Int) {
    /** The job saved its file and rows. */
    class SaveResultFinished(code: Int) : SaveResult(code)

    /** The job failed; [message] says why. */
    class SaveResultError(code: Int, val message: String) : SaveResult(code)
}
