package com.example.voicerecorder.models

import java.io.Serializable

/**
 * One waveform sample as kept in a recording's amplitude state file, which AudioFileManager writes
 * and reads with Java serialization.
 */
class AmplitudeModel(
    val time: Long,
    val amplitude: Float,
    val isMarked: Boolean
) : Serializable
