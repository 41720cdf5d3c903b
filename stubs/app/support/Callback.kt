// Stand-in for an R8-renamed marker interface of a library that app.recordings.ValidatorHelper
// implements; no published library has this name, and nothing calls a member of it.
package app.support

interface Callback
