package app.recording

import android.os.Environment

/**
 * Resolves the directory for the default amplitude state files: the app's external
 * Documents directory when external storage is mounted, else the shared Music directory.
 */
class DocumentsDirProvider(val owner: AudioFileManager) : () -> String? {
    override fun invoke(): String? {
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val externalFilesDir =
                owner.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            // Null when the Documents dir can't be resolved. Unlike the fallback branch, this path
            // has no trailing slash.
            externalFilesDir?.absolutePath
        } else
            Environment.getExternalStorageDirectory().path + "/" + Environment.DIRECTORY_MUSIC + "/"
    }
}
