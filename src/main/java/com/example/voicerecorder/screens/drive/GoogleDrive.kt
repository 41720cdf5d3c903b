/*
 * Runs the Drive backup settings screen: it fills the views from stored preferences, then checks
 * the current network and either starts sign-in, requests Drive authorization or builds the Drive
 * client. The shared state is `preferences`, `account`, `driveClient` and `receiverRegistered`.
 * The launcher, the receivers and the listeners all rely on `onCreate` having set `binding` and
 * `preferences` first. Once a client exists, `showAccountInfo` loads storage info and the profile
 * image, and connectivity broadcasts keep the backup rows in step with the network. Sign-out
 * clears credentials and the user's stored keys, then finishes the activity.
 */
package com.example.voicerecorder.screens.drive

import actions.BackupMethodClickListener

import callbacks.OnFailureCallback

import app.dialogs.RingtoneCallback

import handlers.ClickListenerHolder

import network.ResponseCallback

import databinding.ActivityBackupBinding

import app.analytics.isServiceRunning
import app.analytics.readUiMode

import app.recording.DrivePreferences
import app.recording.driveRootUrl
import auth.SignInHelper

import app.ui.drive.ActionClickListener
import app.ui.drive.BackupToggleListener
import app.ui.drive.CallbackAdapter
import app.ui.drive.DriveAccount
import app.ui.drive.DriveAuthorizationCallback
import app.ui.drive.DriveDialogClickListener
import app.ui.drive.GoogleDriveSignInFlow
import app.ui.drive.StorageInfoUpdate

import android.accounts.Account
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.exceptions.ClearCredentialException
import androidx.lifecycle.lifecycleScope

import com.example.voicerecorder.R
import com.example.voicerecorder.receivers.NetworkReceiver
import com.example.voicerecorder.services.drive_service.DriveService
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.example.voicerecorder.screens.BackPressClickListener
import com.example.voicerecorder.screens.DriveEditorClickListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

class GoogleDrive : AppCompatActivity() {
    companion object {
        const val ZERO = 0
    }

    lateinit var binding: ActivityBackupBinding
    /**
     * Created in onCreate but only registered through registerConnectivityReceiver; while it is
     * null, registration is skipped.
     */
    private var networkReceiver: NetworkReceiver? = null

    // Drive API client
    var driveClient: Drive? = null

    /** The Drive client under the name the storage info reads; built by initDriveService. */
    val mDrive: Drive get() = driveClient!!

    //***************Private Variables***************
    lateinit var account: DriveAccount
    /**
     * Assigned in onCreate from the shared DrivePreferences instance. The launcher result and
     * networkListener read it, so neither may run before onCreate.
     */
    lateinit var preferences  : DrivePreferences
    // Initialize the ActivityResultLauncher
    val intentSenderLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // authorization successful
            if (this::account.isInitialized) {
                // Only acts when onCreate's signed-in branch has set account; otherwise a
                // successful result is ignored. Storing the flag lets the next onCreate call
                // initDriveService directly instead of asking for authorization again.
                preferences.putUserAuthorized(true)
                initDriveService(account)
            }
        }
    }

    /**
     * Set true by registerConnectivityReceiver and read in onDestroy, so unregisterReceiver is
     * called only for a receiver that was actually registered.
     */
    private var receiverRegistered = false

    private val networkListener = object : NetworkReceiver.ConnectivityListener {
        override fun onNetworkChanged(wifiStatus: Int, networkStatus: Int) {

            // With backup turned off, the rows are hidden and the switch is unchecked whatever the
            // network is. The stored flag is read again on every change.
            if (!preferences.getShouldBackup()) {
                onNetworkLost()
                return // stop here if user has disabled backup
            }

                // ANY shows the rows for the stored method. WIFI shows them only when wifiStatus
                // is also WIFI; for example, networkStatus WIFI with wifiStatus ANY hides them. -1
                // hides them, and any other value leaves the views unchanged.
                when (networkStatus) {
                    NetworkReceiver.ANY -> {
                        updateBackupUi(preferences.getBackupMethod())
                    }

                    NetworkReceiver.WIFI -> {
                        if (wifiStatus == NetworkReceiver.WIFI) {
                            updateBackupUi(preferences.getBackupMethod())
                        } else {
                            onNetworkLost()
                        }
                    }

                    -1 -> {
                        onNetworkLost()
                    }
                }
            }

        // Makes the same four view changes as hideBackupViews. It only touches views and writes no
        // preference.
        override fun onNetworkLost() {
            binding.wifiOnlyLayout.visibility = View.GONE
            binding.backupMethodLayout.visibility = View.GONE
            binding.backupOverLayout.visibility = View.GONE
            binding.backupSwitch.isChecked = false
        }
    }

    private val driveMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val bundle = intent?.extras

            // The header value is also the key of the text to show. For example, header
            // "backup_finished" displays the string stored under "backup_finished" and pauses the
            // animation. Missing extras or other headers are ignored.
            bundle?.getString("drive_header")?.let { driveHeader ->
                when (driveHeader) {
                    "backing_up_recordings" -> {
                        val progressMessage = bundle.getString("backing_up_recordings")
                        binding.backupStatusText.text = progressMessage
                    }

                    "backup_finished" -> {
                        val backUp = bundle.getString("backup_finished")
                        binding.backupStatusText.text = backUp
                        binding.backupAnimation.pauseAnimation()
                    }

                }
            }
        }
    }

    /**
     * Runs when the user confirms sign-out; cancelling does nothing.
     */
    val signOutListener:RingtoneCallback = object : RingtoneCallback {
        override fun onConfirmed() {
            lifecycleScope.launch(Dispatchers.IO) {
                // Sign out
                val credentialManager = SignInHelper.getCredentialManager(this@GoogleDrive)
                // Clearing credentials runs on IO. View, preference and finish calls are switched
                // back to Main. A failure to clear them still signs the account out here.
                try {
                    credentialManager.clearCredentialState(ClearCredentialStateRequest())
                } catch (e: ClearCredentialException) {
                    e.printStackTrace()
                }

                withContext(Dispatchers.Main) {
                    // Delete profile image file
                    val pref = preferences.prefs.getString("user_image_path", null)
                    Log.d("DRIVE_PREFERENCES", "getUserImgPath: $pref")
                    pref?.let { path ->
                        File(path).delete()
                    }

                    // Clear all SharedPreferences related to the user
                    preferences.prefs.edit().apply {
                        putString("userEmail", null)
                        putString("USER_NAME", null)
                        putString("user_image_path", null)
                        putInt("backup_over", -1)
                        putInt("backup_method", -1)
                        putLong("last_backup_time", 0L)
                        putBoolean("should_backup", false)
                        putBoolean("is_user_authorized", false)
                    }.apply()


                    // Runs after the preference edit is queued, so the screen closes only once the
                    // stored account data has been reset.
                    finish()
                }
            }
        }

        override fun onCancelled() {

        }
    }

    class DriveHolder(val drive: GoogleDrive){

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBackupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        readUiMode()
        // singleton object of preference
        var instance = DrivePreferences.instance
        if (instance == null) {
            instance = DrivePreferences(applicationContext)
            DrivePreferences.instance = instance
        }
        preferences = instance

        // initialize network Receiver
        networkReceiver = NetworkReceiver().apply {
            listener = networkListener
        }

        // register drive receiver to listen to backup progress messages
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            com.android.billingclient.api.u_2.c(
                this,
                driveMessageReceiver,
                IntentFilter("drive_Service_filter")
            )
        else
            registerReceiver(driveMessageReceiver, IntentFilter("drive_Service_filter"))

        // load the saved profile image from local storage
        val imgPath = preferences.prefs.getString("user_image_path", null)
        Log.d("DRIVE_PREFERENCES", "getUserImgPath: $imgPath")

        // The image is shown only when a path is stored and the file still exists; sign-out
        // deletes the file and clears the path.
        if (imgPath != null) {
            // If the saved image path exists, load the image from local storage
            val file = File(imgPath)
            if (file.exists()) {
                val bitmap = BitmapFactory.decodeFile(imgPath)
                binding.profileImage.setImageBitmap(bitmap)
            }
        }
        // The switch and rows first reflect the stored flag; the connectivity check below may hide
        // them again.
        val shouldBackup = preferences.getShouldBackup()

        binding.backupSwitch.isChecked = shouldBackup

        if (shouldBackup){
            updateBackupUi(preferences.getBackupMethod())
        }else{
            hideBackupViews()
        }

        val userName = preferences.prefs.getString("USER_NAME", null)
        userName?.let {
            Log.d("DRIVE_PREFERENCES", "getUserEmail: $it")
        }
        if (userName != null)
            binding.userNameText.setText(userName)

        val email = preferences.prefs.getString("userEmail", null)
        email?.let {
            Log.d("DRIVE_PREFERENCES", "getUserEmail: $it")
        }
        if (email != null)
            binding.emailText.setText(email)

        // get backup over status from preferences and set it as text on textView
        val backUpOverState = preferences.getBackupOver()
        // -1 means unset: WIFI is stored as the default and the wifi-only text is shown. A value
        // other than these three leaves the text as laid out.
        when(backUpOverState){
            -1 -> {
                preferences.prefs.edit()
                    .apply {
                        putInt("backup_over", NetworkReceiver.WIFI)
                    }.apply()
                binding.backupOverText.text = getString(R.string.wifi_only)
            }
            NetworkReceiver.WIFI ->{
                binding.backupOverText.text =  getString(R.string.wifi_only)
            }
            NetworkReceiver.ANY -> {
                val wifiAndMobileData = getString(R.string.wifi_and_mobile_data)
                binding.backupOverText.text = wifiAndMobileData
            }
        }
        // get backup method from and set it as text on textView
        val backUpMethod = preferences.getBackupMethod()
        // -1 means unset. The default 221 is persisted, and while backup is on the wifi-only row
        // is shown as updateBackupUi does for 221.
        when(backUpMethod){
            -1 -> {
                preferences.prefs.edit()
                    .apply {
                        putInt("backup_method", 221)
                    }.apply()
                binding.backupMethodText.text = getString(R.string.automatic_backup)
                if (shouldBackup) binding.wifiOnlyLayout.visibility = View.VISIBLE
            }
            221 -> {
                binding.backupMethodText.text = getString(R.string.automatic_backup)
            }
            // Only the text changes here; whether the wifi-only row shows is decided by
            // updateBackupUi or hideBackupViews.
            222 -> {
                val backup = getString(R.string.manual_backup)
                binding.backupMethodText.text = backup
            }
        }

        // get last backup time from share preferences
        val lastBackupTime = preferences.prefs.getLong("last_backup_time", -1L).also { time ->
            Log.d("DRIVE_PREFERENCES", "getUserEmail: $time")
        }
        // set last backup time as text to text view
        if (lastBackupTime > 0){
            // format date time as hh:mm a - dd/MM/yyyy
            val dateFormatter = SimpleDateFormat("hh:mm a - dd/MM/yyyy", Locale.ENGLISH)
            // A missing value (-1) and the 0 written at sign-out both fail the greater-than-zero
            // check above, so no time is shown in either case.
            val date = dateFormatter.format(Date(lastBackupTime))
            binding.backupStatusText.apply {
                text = getString(R.string.last_backup, date)
            }
        }


        // initialize click listeners
        binding.backButton.setOnClickListener (BackPressClickListener(this,1))
        // Every listener receives this activity; the integer arguments are passed through as they
        // stand.
        binding.accountLayout.setOnClickListener(ActionClickListener(this,0))
        binding.wifiOnlyLayout.setOnClickListener(ClickListenerHolder(this,2))
        binding.backupNowButton.setOnClickListener(BackupToggleListener(this, 0))
        // The switch is not clickable on its own, so a tap on it reaches its row and toggles as above.
        (binding.backupSwitch.parent as View).setOnClickListener(BackupToggleListener(this, 0))
        binding.backupMethodLayout.setOnClickListener(BackupMethodClickListener(this, 1))
        binding.backupOverLayout.setOnClickListener(DriveEditorClickListener(this, 2))
        binding.signOutButton.setOnClickListener(DriveDialogClickListener(this))

        // Sign-in or authorization is attempted only when the active network has Wi-Fi, cellular
        // or Ethernet transport. Otherwise the rows are hidden and only the connectivity receiver
        // is registered. Later network changes just update the backup rows through
        // networkListener.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork != null){
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            if (networkCapabilities != null && ( networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {

                // No stored account starts the sign-in flow on the main thread. A stored account
                // is kept in the account field, and the stored authorized flag then chooses
                // between building the client at once and requesting authorization.
                val account = preferences.getUserAccount()

                if (account == null){
                    val credentialManager = SignInHelper.getCredentialManager(this)
                    lifecycleScope.launch(Dispatchers.Main) {
                        GoogleDriveSignInFlow(
                            credentialManager,
                            this@GoogleDrive,
                            this@GoogleDrive
                        )()
                    }
                }else{
                    // signed in before
                    this@GoogleDrive.account = account
                    val isAuthorized = preferences.prefs.getBoolean("is_user_authorized", false)
                    if (isAuthorized)
                        initDriveService(account)
                    else
                        authorizeDriveAccess(account)
                }
            }else{
                hideBackupViews()
                // register network changes receiver
                registerConnectivityReceiver()
            }
        }else{
            hideBackupViews()
            // register network changes receiver
            registerConnectivityReceiver()
        }
    }

    fun loadProfileImage(photoUrl: String?) {
        if (photoUrl == null){
            // With no photo URL, a 200 by 200 avatar is drawn from the first character of the
            // display name.
            val textDrawable = account.displayName[0].toString()  // Get the first character
            val drawableWidth = 200
            val drawableHeight = 200
            val bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()

            // Set the background color for the drawable
            val bgColor = Character.hashCode(textDrawable[0])
            val red = (bgColor shr 16) and 0xFF
            val green = (bgColor shr 8) and 0xFF
            val blue = bgColor and 0xFF
            paint.setColor(Color.rgb(red % 256, green % 256, blue % 256))  // Background color
            canvas.drawRoundRect(
                0f,
                0f,
                drawableWidth.toFloat(),
                drawableHeight.toFloat(),
                12f,
                12f,
                paint
            )

            // Set the text color and size
            paint.setColor(Color.WHITE)  // Text color
            paint.setTextSize(80f)  // Text size
            paint.setTextAlign(Paint.Align.CENTER)

            // Draw the first character of the name
            val xPos = drawableWidth / 2f
            // ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down to center the glyph. For example, ascent -74 and descent 20 give 100 +
            // 27 = 127.
            val yPos = (drawableHeight / 2f) - ((paint.descent() + paint.ascent()) / 2f)
            canvas.drawText(textDrawable, xPos, yPos, paint)

            // Each call makes a new time-stamped file name. Only the latest path is kept in
            // preferences, and that is the file sign-out deletes.
            val filePath = getImageFilePath()
            // Save the bitmap to a file

            FileOutputStream(filePath).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

            binding.profileImage.setImageBitmap(bitmap)

            // store the image path in shared preferences

            preferences.prefs.edit().apply {
                putString("user_image_path", filePath)
            }.apply()
        }else{
            // A local storage path is decoded straight away. A URL on the expected remote image
            // host is downloaded instead, and any other non-null value leaves the image unchanged.
            if (photoUrl.startsWith("/storage/emulated/0")){
                try {
                    // Decode the image from the local file path
                    val bitmap = BitmapFactory.decodeFile(photoUrl)
                    binding.profileImage.setImageBitmap(bitmap)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }else if (photoUrl.startsWith("https://lh3.googleusercontent.com")){
                // download image from url
                val callback = CallbackAdapter(this, 0)
                Log.d("PHOTO_URI", photoUrl)
                val client = OkHttpClient()
                val request = Request.Builder()
                    .url(photoUrl).build()
                // enqueue performs the request on OkHttp's own threads, and the result goes to
                // ResponseCallback, which wraps the CallbackAdapter.
                client.newCall(request).enqueue(ResponseCallback(callback, this))
            }

        }

    }


    // Function to get the file path for saving the user profile image
    fun getImageFilePath(): String {
        // Create a File object pointing to the app's Pictures directory
        val path = getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        // unique file name based on the current time
        val file = path?.absolutePath + "/MyDriveDp" + System.currentTimeMillis() + ".png"

        // Return the file path
        return file
    }


    /**
     * Requests only the DRIVE_FILE scope. On success the account is passed to
     * DriveAuthorizationCallback; on failure OnFailureCallback is called.
     */
    fun authorizeDriveAccess(driveAccount: DriveAccount) {
        val authorizationClient = SignInHelper.getAuthorizationClient(this@GoogleDrive)
        val requestedScopes = listOf(Scope(DriveScopes.DRIVE_FILE))

        val authorizationRequest = AuthorizationRequest.builder()
            .setRequestedScopes(requestedScopes)
            .build()

        authorizationClient.authorize(authorizationRequest)
            .addOnSuccessListener(
                DriveAuthorizationCallback(
                    this, driveAccount
                )
            )
            .addOnFailureListener(
                OnFailureCallback(
                    this,
                    2
                )
            )
    }


    // hide views indicating that backup is not allowed or has just been disabled
    fun hideBackupViews() {
        binding.wifiOnlyLayout.visibility = View.GONE
        binding.backupMethodLayout.visibility = View.GONE
        binding.backupOverLayout.visibility = View.GONE
        // Only the switch's checked state changes; the stored should_backup flag is left as it is.
        binding.backupSwitch.isChecked = false
    }



    /**
     * The credential is tied to an Android account built from the email with type "com.google" and
     * limited to the DRIVE_FILE scope. Requests go to the root URL from driveRootUrl.
     */
    fun initDriveService(acct: DriveAccount) {
        // account used by the Drive credential
        val account = android.accounts.Account(acct.email, "com.google")
        val credential = SignInHelper.usingOAuth2(
            this@GoogleDrive, Collections.singleton(DriveScopes.DRIVE_FILE)
        )
        credential.selectedAccount = account

        val driveService = Drive.Builder(
            NetHttpTransport(),
            GsonFactory(),
            credential
        )
            .setRootUrl(driveRootUrl())
            .setApplicationName(applicationContext.packageName)
            .build()

        // Must be set before showAccountInfo, whose storage-info load reads the client through
        // mDrive.
        driveClient = driveService

        showAccountInfo(acct)

        // register network changes receiver
        registerConnectivityReceiver()

    }

    override fun onDestroy() {
        // The connectivity receiver is unregistered only if it was registered. The message
        // receiver is registered in every onCreate, and its unregister is wrapped so an exception
        // cannot skip super.onDestroy.
        if (networkReceiver != null && receiverRegistered) {
            unregisterReceiver(networkReceiver)
            receiverRegistered = false
        }
        try {
            unregisterReceiver(driveMessageReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    fun registerConnectivityReceiver(){
        // With no receiver created, nothing is registered and receiverRegistered stays false.
        if (networkReceiver == null) return

        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            com.google.android.gms.ads.internal.util.a_2.b(this, networkReceiver!!, filter)
        else
            registerReceiver(networkReceiver, filter)

        // Marks the receiver for unregistering in onDestroy.
        receiverRegistered = true
    }

    fun updateBackupUi(backupMethod: Int) {

        // 221 shows the wifi-only row and any other method hides it. The method and network rows
        // are always shown and the switch is checked.
        if (backupMethod == 221) binding.wifiOnlyLayout.visibility =
            View.VISIBLE
        else binding.wifiOnlyLayout.visibility = View.GONE
        binding.backupMethodLayout.visibility = View.VISIBLE
        binding.backupOverLayout.visibility = View.VISIBLE
        binding.backupSwitch.isChecked = true
    }

    fun refreshBackupProcess(){
        // Does nothing if DriveService is already running. Otherwise it starts the service with
        // the refresh command as its only extra.
        if (isServiceRunning(this, DriveService::class.java))
            return

        val startBackup = Intent(applicationContext, DriveService::class.java).apply {
            putExtra(
                "drive_service_command",
                "refresh_backup_process"
            )
        }
        startService(startBackup)
    }


    // -storage info and user photo are loaded here if connected to network
    fun showAccountInfo(acct: DriveAccount) {
        // display account info if found
        val photoUrl = acct.photoUri
        val email = acct.email

        binding.emailText.text = email
        binding.userNameText.text = acct.displayName

        // The check passes when account is set or a client exists. Storage info then runs on an IO
        // thread with the formatter below.
        if (this::account.isInitialized || driveClient != null) {
            // English digit symbols
            val symbols = DecimalFormatSymbols(Locale.ENGLISH)
            // With English symbols the grouping separator is a comma and the decimal separator a
            // dot. DecimalFormat uses only the last grouping interval, so digits are grouped in
            // threes: 1234567.89 becomes "1,234,567.9".
            val df = DecimalFormat("#,##,###,###.#", symbols)
            // load storage Info
            CoroutineScope(Dispatchers.IO).launch {
                 StorageInfoUpdate(this@GoogleDrive, df)()
            }
        }


        // A failure while drawing, saving or decoding the image is caught, so the email and name
        // set above stay on screen. Download results arrive later through the callback.
        try {
            // Load and set profile image
            loadProfileImage(photoUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
