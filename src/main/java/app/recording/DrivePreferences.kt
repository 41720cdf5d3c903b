/*
 * Reads and writes the app's private "DRIVE_PREFERENCES" store. It holds the Drive authorization
 * flag, the backup settings and the signed-in account's details. DriveHelper reads the same prefs
 * object for its stored parent folder id.
 */
package app.recording

import android.content.Context
import android.util.Log
import app.ui.drive.DriveAccount

class DrivePreferences(context: Context) {

    val prefs = context.getSharedPreferences("DRIVE_PREFERENCES", Context.MODE_PRIVATE)

    /** Stores whether the account has granted the app its Drive scope. */
    fun putUserAuthorized(authorized: Boolean) {
        prefs.edit().putBoolean("is_user_authorized", authorized).apply()
    }

    companion object {
        @JvmField
        var instance: DrivePreferences? = null
    }

    fun getShouldBackup(): Boolean {
        val backup = prefs.getBoolean("should_backup", false)
        Log.d("DRIVE_PREFERENCES", "getShouldBackup: " + backup)
        return backup
    }

    /**
     * Returns -1 when no value has been stored; getBackupMethod uses the same default.
     */
    fun getBackupOver(): Int {
        val backupOver = prefs.getInt("backup_over", -1)
        Log.d("DRIVE_PREFERENCES", "getBackupOver: " + backupOver)
        return backupOver
    }

    fun getBackupMethod(): Int {
        val backupMethod = prefs.getInt("backup_method", -1)
        Log.d("DRIVE_PREFERENCES", "getBackupMethod: " + backupMethod)
        return backupMethod
    }


    fun getUserAccount(): DriveAccount? {
        var driveAccount: DriveAccount? = null
        // getString throws ClassCastException if a key holds a value that isn't a string; the
        // catch then returns null.
        try {
            val userEmail = prefs.getString("userEmail", null)
            val userFullName = prefs.getString("USER_NAME", null)
            val userImagePath = prefs.getString("user_image_path", null)
            val accessToken = prefs.getString("user_id_token", null)

            // The image path may be missing, but email, name and token are all required, so any
            // one missing gives null.
            if (userEmail == null || userFullName == null || accessToken == null)
                return null;

            driveAccount = DriveAccount(userEmail, userFullName, userImagePath, accessToken)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return driveAccount

    }

}
