package app.context

/** Where a failure happened, carried by [app.error.ContextException]. */
class ErrorContext(val description: String)
