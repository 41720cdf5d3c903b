package app.error

import app.context.ErrorContext

/** A failure together with the [context] it happened in. */
class ContextException(val context: ErrorContext, message: String) : Exception(message)
