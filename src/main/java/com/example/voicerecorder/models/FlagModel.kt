/*
 * Holds one flag as a position number, a duration and a text, and carries it between Android
 * components as a Parcel. Equality and hashing use all three values, so two flags with the same
 * values compare equal.
 */
package com.example.voicerecorder.models

import android.os.Parcel
import android.os.Parcelable

class FlagModel(val index: Int, val duration: Long, val desc: String) : Parcelable {

    /** [desc] under the name the flag list reads. */
    val description: String get() = desc
    
    override fun describeContents(): Int {
        return 0
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FlagModel) return false

        if (index != other.index) return false
        if (duration != other.duration) return false
        if (desc != other.desc) return false

        return true
    }


    override fun toString(): String {
        return "FlagModel(index=$index, duration=$duration, desc=$desc)"
    }

    override fun hashCode(): Int {
        var result = index.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + desc.hashCode()
        return result
    }

    /**
     * Writes an int, a long and a string in this order; createFromParcel must read them back in
     * the same order, or the values land in the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(index)
        dest.writeLong(duration)
        dest.writeString(desc)
    }

    companion object CREATOR : Parcelable.Creator<FlagModel> {
        override fun createFromParcel(source: Parcel): FlagModel {
            // readString()!! throws if the parcel holds a null string at this position, because
            // desc cannot be null.
            return FlagModel(source.readInt(), source.readLong(), source.readString()!!)
        }

        override fun newArray(size: Int): Array<FlagModel?> {
            return arrayOfNulls(size)
        }
    }

}
