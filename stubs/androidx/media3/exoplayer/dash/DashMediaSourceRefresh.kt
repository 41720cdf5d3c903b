// Stand-in for a private member of media3's DashMediaSource (R8 name y: start loading the
// manifest) that app.dispatch.DispatchRunnable calls; the real member is private, so this does nothing.
package androidx.media3.exoplayer.dash

fun DashMediaSource.y() {}
