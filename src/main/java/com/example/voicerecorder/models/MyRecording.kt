/*
 * Describes one recording and carries it across Android components as a Parcel: its identity, file
 * and amplitude paths, duration, size, format and encoding numbers, a selection flag and an upload
 * state. A second set of property names reads and writes the same fields. The constructor values
 * decide equality, hashing and what goes into the parcel. starred and valid sit beside them and
 * take part in none of these.
 */
package com.example.voicerecorder.models

import android.os.Parcel
import android.os.Parcelable

/**
 * name, tag, filePath, duration, size and isSelected are var and feed equals and hashCode.
 * Changing one changes the hash, so an instance must not be changed while it sits in a hashed set
 * or serves as a map key.
 */
class MyRecording(
    val id: String,
    var name: String,
    var tag: String,
    var filePath: String,
    val ampsPath: String,
    var duration: Long,
    var size: Long,
    val format: String,
    val lastModified: Long,
    val audioTrack: Int,
    val bitrate: Int,
    val samplingRate: Int,
    var isSelected: Boolean,
    val uploadState: Int
) : Parcelable {

    // Not selected, upload state 2312
    constructor(
        id: String,
        name: String,
        tag: String,
        filePath: String,
        ampsPath: String,
        duration: Long,
        size: Long,
        format: String,
        lastModified: Long,
        audioTrack: Int,
        bitrate: Int,
        samplingRate: Int
    ) : this(id, name, tag, filePath, ampsPath, duration, size, format, lastModified, audioTrack, bitrate,
        samplingRate, false, 2312)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * starred and valid are not written to the parcel, so a copy rebuilt by CREATOR starts with
     * starred false and valid true, whatever the source held.
     */
    var starred = false
    var valid: Boolean = true

    // The same values under the names the repository, the service and the Drive backup use.
    var path: String
        get() = filePath
        set(value) { filePath = value }
    var extension: String
        get() = tag
        set(value) { tag = value }
    val mimeType: String get() = format
    val audioTrackCount: Int get() = audioTrack
    val state: Int get() = uploadState
    val backupStatus: Int get() = uploadState
    val amplitudesPath: String get() = ampsPath
    val fileName: String get() = name
    // The recordings list's names for the selection and playing-row flags.
    @set:JvmName("setSelectedAlias")
    var selected: Boolean
        get() = isSelected
        set(value) { isSelected = value }
    /**
     * Without these JvmName overrides, the setters of isStarred and starred would both compile to
     * setStarred and their JVM signatures would clash. The selected setter is renamed for the same
     * reason against isSelected.
     */
    @get:JvmName("isStarredAlias")
    @set:JvmName("setStarredAlias")
    var isStarred: Boolean
        get() = starred
        set(value) { starred = value }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MyRecording) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (tag != other.tag) return false
        if (filePath != other.filePath) return false
        if (ampsPath != other.ampsPath) return false
        if (duration != other.duration) return false
        if (size != other.size) return false
        if (format != other.format) return false
        if (lastModified != other.lastModified) return false
        if (audioTrack != other.audioTrack) return false
        if (bitrate != other.bitrate) return false
        if (samplingRate != other.samplingRate) return false
        if (isSelected != other.isSelected) return false
        if (uploadState != other.uploadState) return false

        return true
    }

    override fun toString(): String {
        return "MyRecording(id=$id, name=$name, tag=$tag, filePath=$filePath, ampsPath=$ampsPath, " +
                "duration=$duration, size=$size, format=$format, lastModified=$lastModified, " +
                "AudioTrack=$audioTrack, Bitrate=$bitrate, samplingRate=$samplingRate, isSelected=$isSelected, " +
                "uploadState=$uploadState)"
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + tag.hashCode()
        result = 31 * result + filePath.hashCode()
        result = 31 * result + ampsPath.hashCode()
        // A Long hashes as its upper 32 bits XOR its lower 32 bits, so a duration of 5000
        // contributes 5000.
        result = 31 * result + duration.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + format.hashCode()
        result = 31 * result + lastModified.hashCode()
        result = 31 * result + audioTrack.hashCode()
        result = 31 * result + bitrate.hashCode()
        result = 31 * result + samplingRate.hashCode()
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + uploadState.hashCode()
        return result
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(tag)
        dest.writeString(filePath)
        dest.writeString(ampsPath)
        dest.writeLong(duration)
        dest.writeLong(size)
        dest.writeString(format)
        dest.writeLong(lastModified)
        dest.writeInt(audioTrack)
        dest.writeInt(bitrate)
        dest.writeInt(samplingRate)
        // The flag goes out as the int 1 or 0, and createFromParcel turns any nonzero int back
        // into true.
        dest.writeInt(if (isSelected) 1 else 0)   
        dest.writeInt(uploadState)
    }

    companion object CREATOR : Parcelable.Creator<MyRecording> {
        override fun createFromParcel(source: Parcel): MyRecording {
            // Reads in exactly the write order: five strings, two longs, a string, a long, three
            // ints, the selection int and the upload state. Each readString()!! throws if a null
            // string sits at that position.
            return MyRecording(source.readString()!!, source.readString()!!,
                source.readString()!!, source.readString()!!, source.readString()!!, source.readLong(), source.readLong(),
                source.readString()!!, source.readLong(), source.readInt(),
                source.readInt(), source.readInt(), source.readInt() != 0, source.readInt())

        }

        override fun newArray(size: Int): Array<MyRecording?> {
            return arrayOfNulls(size)
        }
    }
}
