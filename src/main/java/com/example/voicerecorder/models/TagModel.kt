/*
 * Pairs a numeric tag id with its name and carries the pair across Android components as a Parcel;
 * equality and hashing use both values.
 */
package com.example.voicerecorder.models

import android.os.Parcel
import android.os.Parcelable

class TagModel(val id: Int, val name: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TagModel) return false

        if (id != other.id) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        // For TagModel(1, "a") the hash is 31 * 1 + 97 = 128, since an Int hashes to itself and
        // "a" hashes to its char code.
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "TagModel(id=$id, name=$name)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }


    companion object CREATOR : Parcelable.Creator<TagModel> {
        override fun createFromParcel(source: Parcel): TagModel {
            // Reads in writeToParcel's order, the int first and then the string.
            return TagModel(source.readInt(), source.readString()!!)
        }

        override fun newArray(size: Int): Array<TagModel?> {
            return arrayOfNulls(size)
        }
    }

}
