/*
 * Hands a failed recording's error code to the service's auto-save routine.
 */
package com.example.voicerecorder.services

internal suspend fun AudioRecorderService.errorCoroutine(errorCode: Int) {
    AudioRecorderService.saveAutoRecording(this, errorCode)
}
