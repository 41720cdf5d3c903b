package viewmodels

import androidx.lifecycle.ViewModel

/**
 * The settings screens' shared model, scoped to SettingActivity: the activity creates it, and its
 * fragments (the settings list, the language choice) get the same instance from the activity.
 * The screens keep their values in the preferences, so it holds no state of its own.
 */
class SettingsViewModel : ViewModel()
