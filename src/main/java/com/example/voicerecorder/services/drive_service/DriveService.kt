/*
 * Runs as a foreground Android service that uploads voice recordings to Google Drive, either a
 * single recording by id or every recording not yet marked 2310, and records each result in the
 * Repository as an upload state. onCreate sets up the repository and preferences and posts the
 * foreground notification. Each onStartCommand call reads a command extra and starts an IO
 * coroutine. That coroutine loads the signed-in account, builds a Drive client through
 * createDriveClient, wraps it in DriveHelper, resolves the parent folder, uploads, and updates
 * states: 2311 before a single upload, then 2310 on success or 2312 on failure. The coroutine
 * calls stopSelf when it finishes, and the refresh command also broadcasts progress and results on
 * the "drive_Service_filter" action.
 */
package com.example.voicerecorder.services.drive_service

import android.Manifest
import android.accounts.Account
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.IBinder
import android.util.Log
import com.example.voicerecorder.R
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import androidx.core.content.ContextCompat
import data.Repository
import app.ui.drive.DriveAccount
import com.google.api.client.json.gson.GsonFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.recording.DriveHelper
import app.recording.DrivePreferences
import app.recording.driveRootUrl
import auth.SignInHelper
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DriveService: Service() {

    /**
     * Created in onCreate, so it is set before any command coroutine reads or writes recording
     * states through it.
     */
    lateinit var repository : Repository
    lateinit var preferences: DrivePreferences
    /**
     * Filled in by whichever command coroutine last loaded an account from preferences; it stays
     * null until a command runs.
     */
    var account: DriveAccount? = null
    /**
     * Replaced with a new helper around a freshly built Drive client on every command, so it is
     * only initialized after the first command has loaded an account.
     */
    lateinit var driveHelper: DriveHelper

    companion object {
        /**
         * Builds an OAuth2 credential limited to the DRIVE_FILE scope and binds it to the given
         * account by name. It then assembles a Drive client over NetHttpTransport with Gson
         * parsing, named after the app package and pointed at driveRootUrl(). Building the client
         * does not contact the network; requests are sent only when DriveHelper executes them.
         */
        fun createDriveClient(service: DriveService, account: Account): Drive {
            var credential: GoogleAccountCredential =
                SignInHelper.usingOAuth2(service, setOf(DriveScopes.DRIVE_FILE))
            credential.selectedAccountName = account.name

            var builder: Drive.Builder =
                Drive.Builder(NetHttpTransport(), GsonFactory(), credential)
            builder.setApplicationName(service.applicationContext.packageName)
            builder.setRootUrl(driveRootUrl())

            return builder.build()
        }
    }

    /**
     * Reuses the shared DrivePreferences instance when one exists and creates and stores it
     * otherwise, so the service and other users of DrivePreferences.instance share one object.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d("DRIVE_SERVICE", "ON_CREATE")

        repository = Repository(applicationContext)
        var drivePreferences = DrivePreferences.instance
        if (drivePreferences == null) {
            drivePreferences = DrivePreferences(applicationContext)
            DrivePreferences.instance = drivePreferences
        }
        preferences = drivePreferences

        //notification
        val icon = BitmapFactory.decodeResource(applicationContext.resources, R.drawable.drive_service_icon)
        // The notification is built on the "VOICE_RECORDER_CHANNEL" channel id with low priority
        // and public visibility, and it is shown immediately as a foreground-service notification.
        var notificationBuilder = NotificationCompat.Builder(applicationContext, "VOICE_RECORDER_CHANNEL")
        notificationBuilder.setSmallIcon(R.drawable.drive_service_icon)
        notificationBuilder.setLargeIcon(icon)
        notificationBuilder.setContentTitle("Uploading Recordings")
        notificationBuilder.priority = NotificationCompat.PRIORITY_LOW
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        notificationBuilder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)

        val serviceCode = 7009

        // startForeground runs on every creation before any command is handled, so uploads always
        // run while the notification with id 7009 is shown.
        startForeground(serviceCode, notificationBuilder.build())
    }

    /**
     * Cancels the notification with id 123 only when POST_NOTIFICATIONS is granted, then logs the
     * destruction.
     */
    override fun onDestroy() {


        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
            val notificationPoster = NotificationManagerCompat.from(applicationContext)
            notificationPoster.cancel(null, 123)
        }

        Log.d("DRIVE_SERVICE", "ON_DESTROY")
    }

    /**
     * Returning null means clients can only start this service with commands; they cannot bind to
     * it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Returns at once in every branch. The upload work runs in a CoroutineScope(Dispatchers.IO)
     * that is not tied to the service lifecycle. START_NOT_STICKY means the system does not
     * restart the service with a null intent after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        // The service stops here only when all three of account, driveHelper and repository are
        // unset.
        if ((account == null) && !(::driveHelper.isInitialized) &&
            !(::repository.isInitialized)) {
            stopSelf()
            return START_NOT_STICKY
        }


        // Any intent without a "drive_service_command" extra ends the service without doing any
        // work.
        var command = intent?.extras?.getString("drive_service_command")
        if (command == null) {
            stopSelf()
            return START_NOT_STICKY
        }

        //General

        //SIngle
        val singleRecordingId = intent?.extras?.getString("update_by_id")

        //batch
        val batchIntent = Intent("drive_Service_filter")


        when (command) {
            "update_by_id" -> {

                Log.d("DRIVE_SERVICE", "DS_COMMAND_UPDATE_SINGLE")

                CoroutineScope(Dispatchers.IO).launch {

                    // Read on the IO thread; with no stored account, the single-upload branch
                    // stops without changing any recording state.
                    val account = preferences.getUserAccount()
                    if (account == null) {
                        stopSelf()
                        return@launch
                    }

                    this@DriveService.account = account
                    // The account email is wrapped as a "com.google" Account so createDriveClient
                    // can select it by name.
                    val client = createDriveClient(
                        this@DriveService,
                        android.accounts.Account(account.email, "com.google")
                    )

                    driveHelper = DriveHelper(client)

                    try {

                        // A missing parent folder throws before state 2311 is written, so the
                        // catch block leaves the recording as it was unless it was already 2311.
                        val parentFolderId =
                            driveHelper.getParentFolderId(preferences) ?:
                                 throw Exception("ParentFolderIsNull")

                        val recordingId = singleRecordingId ?: throw Exception("recId is null")
                        //get recording to upload
                        val recording = repository.recordingDao.getRecordingById(recordingId) ?:
                                    throw Exception("recId not in database")
                        //change status to UPDATING
                        repository.updateUploadState(
                            recordingId,
                            2311
                        )

                        //upload recording
                        val uploaded = driveHelper.uploadFile(
                            recording.mimeType,
                            parentFolderId,
                            File(recording.filePath)
                        )

                        //change status based on upload result
                        if (uploaded) {
                            repository.updateUploadState(
                                recordingId,
                                2310
                            )
                        }
                        else {
                            repository.updateUploadState(
                                recordingId,
                                2312
                            )
                        }

                    } catch (e: Exception) {
                        // Catches a missing folder, a missing id or database row, and any error
                        // thrown by the upload. Example: if uploadFile throws after the 2311
                        // write, the recording is reset to 2312. If no row exists for the id, the
                        // lookup returns null and nothing is written.
                        e.printStackTrace()
                        // A recording left updating by a failed upload is recorded as failed.
                        if (singleRecordingId != null && repository.recordingDao.getRecordingById(singleRecordingId)?.backupStatus == 2311)
                            repository.updateUploadState(singleRecordingId, 2312)
                    }

                    // Reached after success and after failure, so each single-upload command ends
                    // the service.
                    stopSelf()
                }

            }
            "refresh_backup_process" -> {

                Log.d("DRIVE_SERVICE", "DS_COMMAND_REFRESH")


                CoroutineScope(Dispatchers.IO).launch {

                    val account = preferences.getUserAccount()

                    // With no account, the broadcast carries header "any_error" and value
                    // "not_logged_in". It is sent and the service stopped on the main thread, and
                    // the coroutine then returns.
                    if (account == null) {

                        withContext(Dispatchers.Main) {
                            batchIntent.putExtra(
                                "drive_header",
                                "any_error"
                            )
                            batchIntent.putExtra(
                                "any_error",
                                "not_logged_in"
                            )
                            sendBroadcast(batchIntent)
                            stopSelf()
                        }
                        return@launch
                    }

                    this@DriveService.account = account

                    val client = createDriveClient(
                        this@DriveService,
                        android.accounts.Account(
                            account.email, "com.google"
                        )
                    )

                    driveHelper = DriveHelper(client)


                    try {

                        var parentFolderId =
                            driveHelper.getParentFolderId(preferences) ?:
                                    throw Exception("ParentFolderIsNull")

                        // This list is a snapshot taken before setRecordingsAsLocal, so the 2310
                        // checks in the loop use the statuses as they were before that call.
                        val recordings = repository.recordingDao.getAllRecordings()

                        //get number of recordings fully backed up
                        var numberBackedUp =
                            recordings.count { it.backupStatus == 2310 }

                        repository.recordingDao.setRecordingsAsLocal()


                        var index: Int = 0
                        for (recording in recordings) {

                            if (recording.backupStatus == 2310) {
                                continue
                            }

                            // Counts the recordings attempted in this run, whether or not they
                            // succeeded; it only decides whether the backup timestamp is updated.
                            index++

                            //update the service number of files backed up
                            val progressIntent = Intent("drive_Service_filter")
                            progressIntent.putExtra(
                                "drive_header",
                                "backing_up_recordings"
                            )
                            progressIntent.putExtra(
                                "backing_up_recordings",
                                this@DriveService.getString(
                                    R.string.backup_recording_progress,
                                    "${numberBackedUp} / ${(recordings.size)}"
                                )
                            )
                            sendBroadcast(progressIntent)

                            //upload the recording

                            val uploaded = driveHelper.uploadFile(
                                recording.mimeType,
                                parentFolderId,
                                File(recording.filePath)
                            )

                            //change status based on upload result
                            if (uploaded) {
                                repository.updateUploadState(
                                    recording.id,
                                    2310
                                )
                            } else {
                                repository.updateUploadState(
                                    recording.id,
                                    2312
                                )
                            }

                            // Waits 100 ms after each upload before counting it and sending the
                            // next progress broadcast.
                            delay(100)
                            numberBackedUp++

                        }//for loop end

                        //record date of backup timestamp
                        var timestamp = preferences.prefs.getLong("last_backup_time", -1L)
                        Log.d("DRIVE_PREFERENCES", "getUserEmail: ${timestamp}")
                        // Any attempted upload, even a failed one, moves the saved time to now.
                        // When every recording was already at 2310, the earlier time is kept.
                        if (index > 0)  {
                            timestamp = System.currentTimeMillis()
                            val editor = preferences.prefs.edit()
                            editor.putLong("last_backup_time", timestamp)
                            editor.apply()
                        }

                        //send update to recievers
                        batchIntent.putExtra(
                            "drive_header",
                            "backup_finished"
                        )

                        // A positive time is shown in English as for example "03:15 PM -
                        // 07/02/2024". With no saved time and nothing attempted, an empty string
                        // is sent instead.
                        if (timestamp > 0) {

                            val sdf = SimpleDateFormat("hh:mm a - dd/MM/yyyy", Locale.ENGLISH)
                            val date = sdf.format(Date(timestamp))

                            batchIntent.putExtra(
                                "backup_finished",
                                this@DriveService.getString(
                                    R.string.backup_finished_content,
                                    date)
                            )

                        }
                        else {

                            batchIntent.putExtra(
                                "backup_finished",
                                ""
                            )

                        }

                        sendBroadcast(batchIntent)

                        //stop service
                        stopSelf()

                    } catch (e: Exception) {
                        // Failures in the refresh branch send no broadcast; the service only
                        // prints the trace and stops.
                        e.printStackTrace()
                        stopSelf()
                    }

                }
            }
        }


        // Every handled command, and any unknown command that matches no branch, returns here
        // without stopping the service.
        return START_NOT_STICKY
    }





}
