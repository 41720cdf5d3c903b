/*
 * Reads the Drive storage quota and shows it on the GoogleDrive screen as a progress bar and a
 * used/total label. The Drive request runs on the caller's context, and only the view updates
 * switch to the main dispatcher. Any exception is printed and leaves the views unchanged.
 */
package app.ui.drive

import com.example.voicerecorder.screens.drive.GoogleDrive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.DecimalFormat
import java.util.Locale

class StorageInfoUpdate(
    private val drive: GoogleDrive,
    private val format: DecimalFormat
) {
    suspend operator fun invoke() {
        try {

            drive.mDrive.about().get().setFields("storageQuota").execute().let { about ->
                val usedMb = (about.storageQuota.usage / (1024 * 1024)).toInt()
                // The bar's max and progress are whole megabytes, truncated from the byte counts.
                val limitMb = (about.storageQuota.limit / (1024 * 1024)).toInt()
                var unit = "MB"

                (about.storageQuota.usage.toFloat() / (1024 * 1024)).let {
                    var value = it
                    // Usage above 1024 MB is shown in GB. For example, 1,610,612,736 bytes is 1536
                    // MB, which becomes 1.5 with unit GB, while 500 MB stays in MB.
                    if (value > 1024){
                        value /= 1024
                        unit = "GB"
                    }

                    val usageGb = format.format(value)
                    // The total is always labelled GB and uses integer division, so a 15.5 GB
                    // limit is formatted as 15.
                    val totalGb = format.format(about.storageQuota.limit / (1024 * 1024 * 1024))

                    withContext(Dispatchers.Main) {
                        drive.binding.apply {
                            progressBar.max = limitMb
                            progressBar.progress = usedMb
                            storageText.text = "$usageGb$unit / ${totalGb}GB"
                            storageText.textLocale = Locale.ENGLISH
                        }
                    }
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
