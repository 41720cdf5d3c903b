// Stand-in for an R8-renamed cancellation token of a library that app.ui.tasks.RecorderRunnable's
// second constructor takes and ignores; no published library has this name.
package app.signals

class CancelToken
