/*
 * An empty function object, passed where the deletion screen expects a completion callback.
 */
package settings.listeners

/**
 * Runs once the account deletion screen reports the account deleted. The deletion itself happens
 * on that screen; the settings page keeps no account state of its own to reset, so there is
 * nothing more to do here.
 */
class DeleteAccountCallback : () -> Unit {
    override fun invoke() {}
}
