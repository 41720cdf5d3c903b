package app.ui.dialogs

/** Whether this text can be a recording's file name, as the rename checks call it. */
fun String.isValidFileName(): Boolean = app.analytics.isValidFileName(this)
