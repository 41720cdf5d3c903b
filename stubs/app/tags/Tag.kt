// Stand-in for an R8-renamed key type of a library that app.provider.PackageNameProvider takes; no
// published library has this name.
package app.tags

class Tag
