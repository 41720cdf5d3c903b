package listeners2

import playerlisteners.ActionDismissListener

/** The player's dismiss answer, under the name its data loading gives it for the "amplitudes not found" message. */
typealias AmplitudesNotFoundDialogListener = ActionDismissListener
