// Stand-in for the R8-renamed media extractor types of a library that app.recordings.ValidatorHelper
// implements; no published library has these names. Called members only.
package app.media.extractor

/** Reads one media container format. */
interface Extractor

/** Makes the extractors to try on a stream. */
interface ExtractorProvider {
    fun createExtractors(): Array<Extractor>
}
