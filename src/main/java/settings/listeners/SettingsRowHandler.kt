/*
 * Dispatches clicks on the main settings rows by index. Some rows open activities or navigate with
 * an argument bundle, others hand off to helper objects, and indices without a branch, such as 2
 * or 4, do nothing. Only row 0 has extra logic: when offline, it opens the Drive screen only if a
 * stored account name or email exists. The trash and language rows also log an analytics event
 * after acting.
 */
package settings.listeners

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.findNavController
import app.analytics.isNetworkConnected
import app.analytics.logEvent
import app.recording.DrivePreferences
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.Trash.TrashActivity
import com.example.voicerecorder.screens.drive.GoogleDrive
import com.example.voicerecorder.screens.u1e63ettings.settings_main
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.e_2
import com.zipoapps.premiumhelper.util.G_2
import com.zipoapps.premiumhelper.util.l_2

//  Setting rows clicked

class SettingsRowHandler(val activity: FragmentActivity, val settings: settings_main) :
	(Int) -> Unit {

	override fun invoke(clickedItem: Int) {


		when (clickedItem) {

			0 -> {

				// On the offline path, entry needs a stored name or email; online, the screen
				// opens without any check.
				if (!isNetworkConnected(activity)) {

					// Creates and caches the shared DrivePreferences on first use, so later reads
					// reuse the same instance.
					var drivePreferences = DrivePreferences.instance
					if (drivePreferences == null) {
						drivePreferences = DrivePreferences(activity)
						DrivePreferences.instance = drivePreferences
					}
					val preferences = drivePreferences.prefs

					val name = preferences.getString("USER_NAME", null)
						?.also { Log.d("DRIVE_PREFERENCES", "getUserEmail: $it") }
					val email = preferences.getString("userEmail", null)
						?.also { Log.d("DRIVE_PREFERENCES", "getUserEmail: $it") }

					// With neither value stored, a toast is shown, and the return also skips the
					// e_2 call below.
					if (name == null && email == null) {
						Toast.makeText(
							activity.applicationContext,
							settings.getString(R.string.Please_add_google_account),
							Toast.LENGTH_SHORT
						)
							.show()
						return
					}
				settings.startActivity(Intent(activity, GoogleDrive::class.java))
				} else {
					settings.startActivity(Intent(activity, GoogleDrive::class.java))
				}

				e_2.a().g()
			}

			1 -> {
				val fragmentActivity = settings.requireActivity()
				e_2.a()
				u8.c_2.a(fragmentActivity, "settings_screen", -1)
			}


			3 -> {
				settings.startActivity(Intent(activity, TrashActivity::class.java))
				settings.requireContext().logEvent("Setting_Trash", "settings screen trash option clicked")
			}


			5 -> {
				// Language item clicked
				val arguments = mapOf("PARENT" to "SETTINGS_ACTIVITY")
				// The language screen receives PARENT=SETTINGS_ACTIVITY in its arguments bundle.
				settings.findNavController()
					.navigate(R.id.language_fragment, bundleOf(*arguments.toList().toTypedArray()))
				settings.requireContext().logEvent("Setting_Language", "settings screen language option clicked")
			}

			7 -> {
				val arguments = mapOf("mode_x" to "audio_setup")
				// Rows 7, 9 and 11 all open advanced_fragment; only the mode_x argument differs.
				settings.findNavController()
					.navigate(R.id.advanced_fragment, bundleOf(*arguments.toList().toTypedArray()))
			}

			9 -> {
				val arguments = mapOf("mode_x" to "advanced_prefs")
				settings.findNavController()
					.navigate(R.id.advanced_fragment, bundleOf(*arguments.toList().toTypedArray()))
			}

			11 -> {
				val arguments = mapOf("mode_x" to "recording_Saving")
				settings.findNavController()
					.navigate(R.id.advanced_fragment, bundleOf(*arguments.toList().toTypedArray()))

			}

			13->{

				val fragmentActivity = settings.requireActivity()
				// The note thanks a paying user; for a free user this "Remove ads" row opens the offer.
				if (!d_2.b()) return u8.c_2.a(fragmentActivity, "settings_screen", -1)
				// This line is reached only when d_2.b() is true; otherwise the early return above
				// ends the branch.
				val title=fragmentActivity.getString(R.string.Pro_user_note_title)
				val message=fragmentActivity.getString(R.string.Pro_user_note)
				l_2.e(fragmentActivity, title, message)
			}

			15 -> {
				val parentFragmentManager = settings.parentFragmentManager
				e_2.a().o.f(parentFragmentManager, -1, null, null)
			}

			17 -> {

				// Rows 17 and 19 make the same call with different h8.b_2 fields. Row 19 casts the
				// activity to AppCompatActivity, which throws ClassCastException if the host is
				// not one.
				G_2.n(settings.requireActivity(), e_2.a().i.i(h8.b_2.z))
			}

			19->{
				G_2.n(settings.requireActivity() as AppCompatActivity, e_2.a().i.i(h8.b_2.y))
			}


			20->{
				d_2.a(settings.requireActivity())
			}

			23 -> {
				val context = settings.requireContext()
				d_2.a()
				v8.b_2.a(context)
			}

			25 -> {
				settings.deleteAccountHelper.c(settings.getString(R.string.NO_CONFIRMATION_TITLE))
			}
		}
	}
}
