package com.example.voicerecorder.screens.player

import app.dao.RecordingDao
import com.example.voicerecorder.models.MyRecording
import data.RecordingRepository

// The names the player's data loading reads the repository's DAO and the recording's id under.

val RecordingRepository.dao: RecordingDao get() = recordingDao

val MyRecording.recordingId: String get() = id
