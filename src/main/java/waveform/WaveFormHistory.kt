/*
 * Keeps the two stacks of WaveFormEdit for undo and redo. edits is the very same Stack as
 * undoStack, not a copy, so a push through either is seen by both.
 */
package waveform

import java.util.Stack

/**
 * Undo and redo history of the editor selection. Every change of the handles first pushes the
 * selection it replaces onto [undoStack]; undoing moves the current selection onto [redoStack].
 */
class WaveFormHistory {
    /**
     * pop on an empty java.util.Stack throws EmptyStackException, so emptiness has to be checked
     * before undoing.
     */
    val undoStack = Stack<WaveFormEdit>()
    val redoStack = Stack<WaveFormEdit>()

    /** [undoStack] under the name the waveform pushes its edits with. */
    val edits: Stack<WaveFormEdit> get() = undoStack
}
