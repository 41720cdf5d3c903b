/*
 * Holds a signed-in account's email, display name, optional photo URI and token.
 */
package app.ui.drive

data class DriveAccount(
    val email: String,
    val displayName: String,
    val photoUri: String?,
    val token: String
)
