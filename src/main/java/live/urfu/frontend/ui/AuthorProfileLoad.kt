/*
 * Loads an author's profile from a string id; a non-numeric id pops the back stack, as does an
 * exception, which is logged first.
 */
package live.urfu.frontend.ui

import android.util.Log
import androidx.navigation.NavHostController
import live.urfu.frontend.ui.profile.ProfileViewModel

suspend fun loadAuthorProfile(
    authorId: String,
    authorProfileViewModel: ProfileViewModel,
    navController: NavHostController
) {
    try {
        val userId = authorId.toLongOrNull()
        // For example, "42" becomes 42L and is fetched, while "abc" gives null and goes back.
        if (userId != null) {
            authorProfileViewModel.clearData()
            authorProfileViewModel.fetchUserProfileById(userId)
        } else {
            navController.popBackStack()
        }
    } catch (e: Exception) {
        Log.e("AuthorProfile", "Error loading author profile", e)
        navController.popBackStack()
    }
}
