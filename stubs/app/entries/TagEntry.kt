// Stand-in for an R8-renamed map entry type of a library that app.provider.PackageNameProvider
// casts to; no published library has this name.
package app.entries

class TagEntry
