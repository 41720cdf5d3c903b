// Stand-in for a private member of androidx.activity's ComponentActivity (it ties the back
// dispatcher to the window's back invoker) that app.ui.tasks.DispatchRunnable calls; the real
// member is private, so this does nothing.
package androidx.activity

fun ComponentActivity.addObserverForBackInvoker(dispatcher: OnBackPressedDispatcher) {}
