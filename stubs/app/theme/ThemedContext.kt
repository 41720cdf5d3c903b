// Stand-in for an R8-renamed themed context of a UI library that
// app.ui.keyboard.BackAwareRecyclerView is built with; no published library has this name.
package app.theme

import android.content.Context
import android.content.ContextWrapper

open class ThemedContext(base: Context) : ContextWrapper(base)
