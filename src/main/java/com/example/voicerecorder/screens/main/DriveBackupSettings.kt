package com.example.voicerecorder.screens.main

import app.recording.DrivePreferences

// The backup settings under the property names the main screen's network listener reads.

/** Whether automatic Drive backup is on. */
val DrivePreferences.shouldBackup: Boolean get() = getShouldBackup()

/** How backups run (221: on network changes, 222: one recording on request). */
val DrivePreferences.backupMethod: Int get() = getBackupMethod()
