/*
 * Formats a millisecond count as MM:SS, or as HH:MM:SS once at least one hour has passed, always
 * with ASCII digits through Locale.ENGLISH; for non-negative input it gives the same output as
 * formatDuration.
 */
package app.analytics

import java.util.Locale

fun formatTimeShort(ms: Long): String {
    val seconds = ms / 1000 % 60
    val minutes = ms / (1000 * 60) % 60
    // Hours are never wrapped, so %02d widens past two digits once hours reach 100.
    val hours = ms / (1000 * 60 * 60)
    // For non-negative input this matches ms >= 3_600_000. 3_725_000 gives "01:02:05" and 125_000
    // gives "02:05".
    return if (hours > 0) {
        String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
    }
}
