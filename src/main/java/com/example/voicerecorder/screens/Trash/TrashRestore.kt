package com.example.voicerecorder.screens.Trash

import data.RecordingRepository
import entities.RecordingItem

/**
 * Takes [items] out of the trash for the restore action: each goes back among the recordings
 * (file and row) and leaves the trash table, as a single restore does ([saveRecordingList]).
 */
suspend fun RecordingRepository.deleteRecordings(items: ArrayList<RecordingItem>) = saveRecordingList(items)
