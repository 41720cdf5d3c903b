package com.example.voicerecorder.screens.Trash

import data.RecordingRepository
import entities.RecordingItem

/**
 * Takes [items] out of the trash for the restore action: each goes back among the recordings
 * (file and row), then their trash rows go.
 */
suspend fun RecordingRepository.deleteRecordings(items: ArrayList<RecordingItem>) {
    saveRecordingList(items)
    recordingDao.deleteTrashedItems(items)
}
