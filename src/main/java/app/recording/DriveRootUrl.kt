package app.recording

import com.google.api.services.drive.Drive

/**
 * The root URL the Drive clients send their requests to: Google's Drive service unless the system
 * property "drive.rootUrl" points them at another (the local Drive server on a test host).
 */
fun driveRootUrl(): String = System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL)
