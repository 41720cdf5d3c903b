// Stand-in for an R8-renamed value holder of a library that app.dispatch.TypedCallback reads; no
// published library has this name.
package app.model

/** Holds one value. */
class Item(val value: Any?)
