// Stand-in for an R8-renamed media extractor of a library that app.recordings.ValidatorHelper
// creates; no published library has this name. It reads nothing.
package app.media.formats

import app.media.extractor.Extractor

class FormatExtractor : Extractor
