/*
 * Keeps recordings in a Drive folder named "MyRecorder" at the root of the user's Drive.
 * getParentFolderId reads the folder id stored in DrivePreferences and checks it against the
 * folders Drive lists under that name. It creates a new folder when the id is missing or not
 * listed, and stores the result back. uploadFile then creates each file under that parent id.
 */
package app.recording

import android.util.Log
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import java.io.IOException

class DriveHelper(val drive: Drive) {

    /**
     * Returns the new folder's id, or null if any step throws, so callers must handle null.
     */
    fun createRecordingFolder(): String? {
        var parentFolderId: String? = null
        try {
            val folder: com.google.api.services.drive.model.File =
                com.google.api.services.drive.model.File()
            folder.setName("MyRecorder")
            folder.setMimeType("application/vnd.google-apps.folder")
            // setFields("id") limits the response to the id, which is the only value read.
            parentFolderId = drive.files().create(folder).setFields("id").execute().id
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return parentFolderId
    }

    fun getParentFolderId(preferences: DrivePreferences): String? {
        val drivePrefs =
            preferences.prefs
        var parentFolderId = drivePrefs.getString("parent_folder_id", null)
        Log.d("DRIVE_PREFERENCES", "getParentFolderId: $parentFolderId")
        if (parentFolderId == null) {
            parentFolderId = createRecordingFolder()
            if (parentFolderId == null) {
                return null
            }
        }

        // Stays false when the query throws, so a failed listing also leads to a new folder being
        // created.
        var parentFolderExists = false

        //checking if folder still exisits
        try {
            val queryRequest: Drive.Files.List =
                drive.files().list()
            val result = queryRequest.setQ("mimeType='application/vnd.google-apps.folder' and name ='MyRecorder' and 'root' in parents and trashed = false")
                .setFields("files(id)") // returns only the folder ids
                .execute()

            // Only the stored id counts as a match; another folder with the same name but a
            // different id is ignored.
            if (!result.isEmpty()) {
                //fetching folder id only
                val id: String = parentFolderId
                Log.d("GOOGLE_DRIVE_UTILITY", "ALL_FILES: $result")
                for (r in result.files) {
                    if (r.id == id) {
                        parentFolderExists = true
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (!parentFolderExists) {
            parentFolderId = createRecordingFolder()
            if (parentFolderId == null) {
                return null
            }
        }

        // The id is written back on every successful call, even when it is unchanged; apply()
        // stores it asynchronously.
        val edit = drivePrefs.edit()
        edit.putString("parent_folder_id", parentFolderId)
        edit.apply()
        Log.d("DRIVE_PREFERENCES", "setParentFolderId:$parentFolderId")
        return parentFolderId
    }

    fun uploadFile(mimeType: String, parentFolderId: String?, javaFile: java.io.File): Boolean {

        // Only IOException is caught here; other exceptions reach the caller.
        try {
            val metaData =
                com.google.api.services.drive.model.File()
            metaData.setName(javaFile.name)
            metaData.setMimeType(mimeType)
            // With a null parent id, no parents are set on the file.
            if (parentFolderId != null) metaData.setParents(listOf(parentFolderId))


            val fileContent = FileContent(mimeType, javaFile)
            // upload file
            val result =
                drive.files().create(metaData, fileContent).setFields("id, name").execute()
            Log.d("GOOGLE_DRIVE_UTILITY", "UPLOADED_FILE: ${result?.id}")

            // An upload counts as done only when the response carries an id.
            return (result != null && result.id != null)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return false
    }
}
