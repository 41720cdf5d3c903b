package app.navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/** Reaches the navigation graph of the intro screens from one of their fragments. */
object NavigationHelper {
    /** The controller of the NavHostFragment that holds [fragment]. */
    fun findNavController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)
}
