package viewmodels

import androidx.lifecycle.ViewModel

/**
 * The intro screens' shared model, scoped to IntroActivity: the activity creates it, and the
 * onboarding and language fragments get the same instance from the activity. The intro keeps its
 * choices in the preferences, so it holds no state of its own.
 */
class SharedViewModel : ViewModel()
