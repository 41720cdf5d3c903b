// Stand-in for an R8-renamed job token of a library that app.ui.tasks.DispatchRunnable passes on;
// no published library has this name.
package app.tokens

class JobToken
