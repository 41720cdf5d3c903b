/*
 * Bundles an executor shutdown hook, a share-transition factory, list and value rules chosen by
 * kind, and a few stateless companion helpers for hashing, string building and writing a joined
 * message to MessageSink.
 */
package app.recordings

import android.view.ViewGroup
import app.config.ListRule
import app.config.ValueRule
import app.media.util.Consumer
import app.media.util.MessageSink
import app.transition.ShareTransition
import app.transition.ShareTransitionBuilder
import app.transition.TransitionFactory
import app.transition.TransitionRunner
import java.util.concurrent.ExecutorService

public final class ValueValidator(val kind: Int) : Consumer<ExecutorService>, ValueRule, ListRule, TransitionFactory {

    override fun createTransition(container: ViewGroup, first: ShareTransitionBuilder, second: ShareTransitionBuilder): TransitionRunner.Transition {
        // Each call builds a new ShareTransition from the container and both builders.
        return ShareTransition(container, first, second)
    }

    companion object {
        @JvmStatic
        fun hashWithFlag(base: Int, multiplier: Int, flag: Boolean): Int {
            val hashCode = if (flag) 1231 else 1237
            return (hashCode + base) * multiplier
        }

        @JvmStatic
        fun concatWithInt(num: Int, prefix: String, suffix: String): StringBuilder {
            // Example: (5, "a", "b") gives "a5b".
            return StringBuilder(prefix).append(num).append(suffix)
        }

        @JvmStatic
        fun putPair(firstValue: Int, map: HashMap<String, Any>, firstKey: String, secondValue: Int, secondKey: String) {
            // If firstKey equals secondKey, the second put wins and the map holds only secondValue.
            map.put(firstKey, firstValue)
            map.put(secondKey, secondValue)
        }

        @JvmStatic
        fun saveConcatenated(part1: String, part2: String, destination: String) {
            // The two parts are joined with no separator before being written to destination.
            MessageSink.write(destination, StringBuilder(part1).append(part2).toString())
        }
    }

    override fun accept(executor: ExecutorService) {
        // shutdown stops new tasks from being accepted but lets tasks already submitted run to
        // completion.
        executor.shutdown()
    }

    /**
     * Kinds 4 and 11 need a Double in [0, 1], kind 9 a Double of at least 0 and kind 10 a strictly
     * positive Double; all other kinds need a Long of at least 0. A wrongly typed value throws
     * ClassCastException.
     */
    override fun isNonNegative(value: Any): Boolean {
        return when (this.kind) {
            2, 3, 5, 6, 8, 12, 13, 14 -> {
                val l = value as Long
                l >= 0L
            }
            4, 11 -> {
                val d = value as Double
                d >= 0.0 && d <= 1.0
            }
            9 -> (value as Double) >= 0.0
            // Zero passes kind 9 but fails kind 10.
            10 -> (value as Double) > 0.0
            else -> (value as Long) >= 0L
        }
    }

    override fun isValid(it: List<*>): Boolean {
        // Only an empty list fails.
        return it.size >= 1
    }
}
