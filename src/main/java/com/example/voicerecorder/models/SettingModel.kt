/*
 * Groups the recorder settings in one mutable object: recording quality and format, microphone and
 * encoding numbers, audio effect switches, behavior switches, and the default title, storage path
 * and language. A new object starts with zeros and false, and its four strings must be assigned
 * before use. Equality, hashing and the text form cover all sixteen fields, so two objects holding
 * the same choices compare equal.
 */
package com.example.voicerecorder.models

class SettingModel {
    var recordingQuality: Int = 0
    /**
     * Reading mimeType, defaultTitle, storagePath or language before it is assigned throws
     * UninitializedPropertyAccessException, and equals, hashCode and toString read all four.
     */
    lateinit var mimeType: String
    var microphone: Int = 0
    var samplingRate: Int = 0
    var encoderBitrate: Int = 0
    var audioTrack: Int = 0
    var automaticGainControl: Boolean = false
    var noiseSuppression: Boolean = false
    var echoCancellation: Boolean = false
    var pauseForCalls: Boolean = false
    var keepScreenOn: Boolean = false
    var notification: Boolean = false
    var askBeforeSaving: Boolean = false
    lateinit var defaultTitle: String
    lateinit var storagePath: String
    lateinit var language: String
    
    /**
     * Compares field by field and returns false at the first difference. The other object's
     * lateinit strings are read too, so both objects need them set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingModel) return false

        if (recordingQuality != other.recordingQuality) return false
        if (mimeType != other.mimeType) return false
        if (microphone != other.microphone) return false
        if (samplingRate != other.samplingRate) return false
        if (encoderBitrate != other.encoderBitrate) return false
        if (audioTrack != other.audioTrack) return false
        if (automaticGainControl != other.automaticGainControl) return false
        if (noiseSuppression != other.noiseSuppression) return false
        if (echoCancellation != other.echoCancellation) return false
        if (pauseForCalls != other.pauseForCalls) return false
        if (keepScreenOn != other.keepScreenOn) return false
        if (notification != other.notification) return false
        if (askBeforeSaving != other.askBeforeSaving) return false
        if (defaultTitle != other.defaultTitle) return false
        if (storagePath != other.storagePath) return false
        if (language != other.language) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field's hash. For example, quality 1
        // followed by a mimeType hash h gives 31 + h before the third field is folded in. Booleans
        // add 1231 for true and 1237 for false.
        var result = recordingQuality.hashCode()
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + microphone.hashCode()
        result = 31 * result + samplingRate.hashCode()
        result = 31 * result + encoderBitrate.hashCode()
        result = 31 * result + audioTrack.hashCode()
        result = 31 * result + automaticGainControl.hashCode()
        result = 31 * result + noiseSuppression.hashCode()
        result = 31 * result + echoCancellation.hashCode()
        result = 31 * result + pauseForCalls.hashCode()
        result = 31 * result + keepScreenOn.hashCode()
        result = 31 * result + notification.hashCode()
        result = 31 * result + askBeforeSaving.hashCode()
        result = 31 * result + defaultTitle.hashCode()
        result = 31 * result + storagePath.hashCode()
        result = 31 * result + language.hashCode()
        return result
    }

    override fun toString(): String {
        return "SettingModel(recordingQuality=$recordingQuality, mimeType=$mimeType, " +
                "microphone=$microphone, samplingRate=$samplingRate, encoderBitrate=$encoderBitrate, " +
                "audioTrack=$audioTrack, automaticGainControl=$automaticGainControl, " +
                "noiseSuppression=$noiseSuppression, echoCancellation=$echoCancellation, " +
                "pauseForCalls=$pauseForCalls, keepScreenOn=$keepScreenOn, notification=$notification, " +
                "askBeforeSaving=$askBeforeSaving, defaultTitle=$defaultTitle, " +
                "storagePath=$storagePath, language=$language)"
    }


}
