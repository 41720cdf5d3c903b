// Stands in for Google's transport runtime (com.google.android.datatransport:transport-api), which
// this registry does not serve: the event priorities that Mp3Processor.get configures.
package com.google.android.datatransport

/** The delivery priorities an event can have. */
enum class Priority { DEFAULT, VERY_LOW, HIGHEST }
