package datetime

import java.util.TimeZone

/** An instant in epoch [millis], read in the fields of [timeZone]. */
class ZonedTimestamp(val millis: Long, val timeZone: TimeZone)
