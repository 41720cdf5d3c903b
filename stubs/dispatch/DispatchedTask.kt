// Stand-in for kotlinx.coroutines' internal DispatchedTask, which
// concurrency.resume.ResumableState names; the real one is internal.
package dispatch

/** A task handed to a dispatcher. */
class DispatchedTask<T>
