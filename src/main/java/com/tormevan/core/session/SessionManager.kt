/*
 * Keeps the login token, the user's name, email and avatar, and the plan's slug, name and status
 * as strings in a private SharedPreferences file. Each property reads or writes its own key on
 * every access. The login, subscription and request checks are recomputed from the stored values
 * on each call. saveUser and savePlan write several keys, one apply per key, and logout wipes the
 * whole file.
 */
package com.tormevan.core.session

import android.content.Context
import android.content.SharedPreferences
import com.tormevan.core.data.model.User

class SessionManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("tormevan_prefs", Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    var userName: String?
        get() = prefs.getString(KEY_USER_NAME, null)
        set(value) = prefs.edit().putString(KEY_USER_NAME, value).apply()

    var userEmail: String?
        get() = prefs.getString(KEY_USER_EMAIL, null)
        set(value) = prefs.edit().putString(KEY_USER_EMAIL, value).apply()

    var userAvatar: String?
        get() = prefs.getString(KEY_USER_AVATAR, null)
        set(value) = prefs.edit().putString(KEY_USER_AVATAR, value).apply()

    // ─── Plano ────────────────────────────────────────────────────────────────
    var planSlug: String?
        get() = prefs.getString(KEY_PLAN_SLUG, null)
        set(value) = prefs.edit().putString(KEY_PLAN_SLUG, value).apply()

    var planName: String?
        get() = prefs.getString(KEY_PLAN_NAME, null)
        set(value) = prefs.edit().putString(KEY_PLAN_NAME, value).apply()

    var planStatus: String?
        get() = prefs.getString(KEY_PLAN_STATUS, null)
        set(value) = prefs.edit().putString(KEY_PLAN_STATUS, value).apply()

    /**
     * A token that is null or empty counts as logged out.
     */
    val isLoggedIn: Boolean get() = !token.isNullOrEmpty()
    /**
     * Only the exact status "active" counts, and the comparison is case-sensitive.
     */
    val isSubscribed: Boolean get() = planStatus == "active"
    /**
     * Example: with status "active" and slug "plus", movies are allowed but series are not,
     * because series need "premium".
     */
    fun canRequestMovies(): Boolean = isSubscribed && planSlug in listOf("premium", "plus")
    fun canRequestSeries(): Boolean = isSubscribed && planSlug == "premium"

    fun getUser(): User? {
        // With no stored name the user is absent, even when a token exists.
        val name = userName ?: return null
        // Only the name, email and avatar are kept, so the rebuilt User gets 0, an empty string
        // and the stored name twice. A missing email becomes "".
        return User(0, name, "", name, userEmail ?: "", userAvatar)
    }

    fun saveUser(token: String, user: User) {
        this.token = token
        // A null or blank fullName falls back to username.
        this.userName = user.fullName.takeIf { !it.isNullOrBlank() } ?: user.username
        this.userEmail = user.email
        this.userAvatar = user.avatar
    }

    fun savePlan(slug: String, name: String, status: String) {
        planSlug = slug
        planName = name
        planStatus = status
    }

    fun logout() {
        // Removes every key in the file, plan fields included, not only the token.
        prefs.edit().clear().apply()
    }

    companion object {
        private const val KEY_TOKEN = "api_token"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_USER_AVATAR = "user_avatar"
        private const val KEY_PLAN_SLUG = "plan_slug"
        private const val KEY_PLAN_NAME = "plan_name"
        private const val KEY_PLAN_STATUS = "plan_status"
    }
}
