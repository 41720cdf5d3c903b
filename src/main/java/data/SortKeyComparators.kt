/*
 * Four comparators over MyRecording, each reading one field of both recordings. Three put the
 * second argument first in the call so that they sort descending, while OldestFirstComparator
 * sorts ascending.
 */
package data

import com.example.voicerecorder.models.MyRecording

// The orders of RecordingRepository.sortRecordings. Each sorts the way its option is labelled
// (recent, Z to A, longest, largest); sortRecordings reverses the list for the opposite
// orientation, so one comparator serves both orientations of an option.

/** Oldest first by modification time; reversed, the most recent come first. */
class OldestFirstComparator : Comparator<MyRecording> {
    override fun compare(first: MyRecording, second: MyRecording): Int =
        first.lastModified.compareTo(second.lastModified)
}

/** Names from Z to A, ignoring case. */
class NameZToAComparator : Comparator<MyRecording> {
    /**
     * Take "beta" against "Alpha": "Alpha" compared with "beta" is negative, so "beta" comes
     * first.
     */
    override fun compare(first: MyRecording, second: MyRecording): Int =
        second.name.compareTo(first.name, ignoreCase = true)
}

/** Longest first. */
class LongestFirstComparator : Comparator<MyRecording> {
    override fun compare(first: MyRecording, second: MyRecording): Int =
        second.duration.compareTo(first.duration)
}

/** Largest file first. */
class LargestFirstComparator : Comparator<MyRecording> {
    override fun compare(first: MyRecording, second: MyRecording): Int =
        second.size.compareTo(first.size)
}
