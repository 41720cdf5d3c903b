// Stand-in for an R8-renamed marker interface of a library that app.provider.MathAndLogHelper
// implements; no published library has this name, and nothing calls a member of it.
package app.parsing

interface ValueCheck
