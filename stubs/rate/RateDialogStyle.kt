// Stand-in for PremiumHelper's rate dialog settings (imported as rate.RateDialogStyle and
// rate.SupportEmails), which no registry serves.
package rate

/** Colour resources of the rate dialog; null ones keep the dialog's own colours. */
class RateDialogStyle(
    val buttonColor: Int,
    val disabledButtonColor: Int?,
    val backgroundColor: Int?,
    val textColor: Int?,
)

/** The two support addresses low ratings are sent to. */
class SupportEmails(val primary: String, val secondary: String)
