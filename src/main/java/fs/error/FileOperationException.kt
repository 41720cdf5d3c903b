/*
 * An IOException whose message names the source, then the target if there is one, then the reason.
 * For example, a.txt, b.txt and "exists" give "a.txt -> b.txt: exists".
 */
package fs.error

import java.io.File
import java.io.IOException

open class FileOperationException(source: File, target: File?, reason: String) :
    IOException(buildMessage(source, target, reason)) {
    companion object {
        private fun buildMessage(source: File, target: File?, reason: String): String {
            val error = StringBuilder()
            error.append(source)

            if (target != null) {
                error.append(" -> $target")
            }

            error.append(": $reason")
            return error.toString()
        }
    }
}
