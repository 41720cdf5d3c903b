// Stand-in for an R8-renamed job processor of a library that app.ui.tasks.DispatchRunnable calls;
// no published library has this name. It processes nothing.
package app.jobs

import app.tokens.JobToken

class JobProcessor {
    fun process(token: JobToken, stopped: Boolean) {}
}
