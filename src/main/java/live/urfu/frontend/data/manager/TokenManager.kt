/*
 * Device storage kept in one SharedPreferences file, created by TokenManagerInstance and used
 * everywhere through its instance. Writes use apply, so later reads see them at once while the
 * disk write happens in the background.
 */
package live.urfu.frontend.data.manager

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps on the device what outlives a screen: the tokens, the chosen interests, the saved posts and
 * the settings switches.
 */
class TokenManager(private val prefs: SharedPreferences) {
    fun saveTokens(accessToken: String, refreshToken: String) {
        prefs.edit().putString(ACCESS, accessToken).putString(REFRESH, refreshToken).apply()
    }

    /**
     * Only the access token changes; the refresh token is kept for the next refresh.
     */
    fun saveAccessToken(accessToken: String) = prefs.edit().putString(ACCESS, accessToken).apply()

    fun getAccessToken(): String? = prefs.getString(ACCESS, null)

    fun getRefreshToken(): String? = prefs.getString(REFRESH, null)

    fun clearTokens() = prefs.edit().remove(ACCESS).remove(REFRESH).apply()

    /**
     * Names are joined with newlines into one string, so a name that itself contains a newline
     * would come back split in two.
     */
    fun saveInterests(names: List<String>) = prefs.edit().putString(INTERESTS, names.joinToString("\n")).apply()

    /**
     * Empty or absent storage splits into one empty string, which the filter drops, giving an
     * empty list.
     */
    fun getInterests(): List<String> = prefs.getString(INTERESTS, "")!!.split("\n").filter { it.isNotEmpty() }

    /**
     * Ids are stored as strings; a stored entry that is not a number makes toLong throw.
     */
    fun getSavedPosts(): Set<Long> = prefs.getStringSet(SAVED, emptySet())!!.map { it.toLong() }.toSet()

    fun saveSavedPosts(ids: Set<Long>) = prefs.edit().putStringSet(SAVED, ids.map { it.toString() }.toSet()).apply()

    /**
     * Switch keys get the switch_ prefix and read as false until set.
     */
    fun getSwitch(key: String): Boolean = prefs.getBoolean("switch_$key", false)

    fun setSwitch(key: String, value: Boolean) = prefs.edit().putBoolean("switch_$key", value).apply()

    private companion object {
        const val ACCESS = "access_token"
        const val REFRESH = "refresh_token"
        const val INTERESTS = "interests"
        const val SAVED = "saved_posts"
    }
}

object TokenManagerInstance {
    lateinit var instance: TokenManager
        private set

    /** Called once at start, before any screen needs the tokens. */
    fun init(context: Context) {
        // Each call replaces instance with a new wrapper over the same private preferences file,
        // so stored values survive.
        instance = TokenManager(context.getSharedPreferences("urfu_live", Context.MODE_PRIVATE))
    }
}
