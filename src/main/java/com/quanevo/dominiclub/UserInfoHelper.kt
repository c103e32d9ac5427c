package com.quanevo.dominiclub

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlin.jvm.JvmStatic

/**
 * Utility class that keeps the user info in the active Dominiclub provider.
 * It tries the known content providers first and falls back to our own one.
 *
 */
class UserInfoHelper(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {

    //----------------------------------------------------------------------------------------------

    companion object {
        /**
         * Tries the signed-in Firebase user first, then the user id stored through the current
         * DBHelper; returns "" when no helper exists yet or neither source has an id.
         */
        fun getCrtUserId(): String {
            val instance = getInstance() ?: return ""
            var result = instance.getCrtFirebaseUser()?.uid
            if (result != null)
                return result

            result = instance.m_dbHelper?.getValue(DBHelper.Companion.dbKeys.USER_ID.get_key())
            return result ?: ""
        }

        @JvmStatic
        fun isLoggedIn(): Boolean {
            // Logged in means a non-empty id from either source, so a stored id counts even
            // without a Firebase user.
            return getCrtUserId().isNotEmpty()
        }

        fun saveUserId(userId: String) {
            val instance = getInstance() ?: return

            instance.m_dbHelper?.setValue(DBHelper.Companion.dbKeys.USER_ID.get_key(), userId)
        }

        fun deleteUserId(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {
            val instance = getInstance() ?: return

            // Resets the index so each deletion walks every provider from the first one, even
            // after an earlier pass.
            instance.m_crtContentProviderToDeleteFrom = 0
            instance.removeUserIdFromContentProviders(fragmentActivity, onComplete)
        }

        /**
         * Holds the most recently constructed helper; every companion call goes through it and
         * does nothing, or returns "", until one exists.
         */
        private var m_instance: UserInfoHelper? = null

        private fun getInstance(): UserInfoHelper? {
            return m_instance
        }
    }

    //----------------------------------------------------------------------------------------------

    private var m_onComplete: () -> Unit
    private var m_contentProviders = ArrayList<String>()
    private var m_crtContentProvider = 0
    /**
     * Kept apart from the lookup index so a deletion walk never shifts where a lookup resumes.
     */
    private var m_crtContentProviderToDeleteFrom = 0
    private var m_dbHelper: DBHelper? = null

    init {
        // Registered before any provider is opened, so the companion calls work from inside the
        // callbacks.
        m_instance = this
        m_onComplete = onComplete
        m_contentProviders = DCContentProvider.getDCContentProviders(fragmentActivity)
        Helper.runOnMainThread { findUserIdFromContentProviders(fragmentActivity) }
    }

    private fun continueFindUserId(fragmentActivity: FragmentActivity) {
        m_crtContentProvider++
        findUserIdFromContentProviders(fragmentActivity)
    }

    private fun findUserIdFromContentProviders(fragmentActivity: FragmentActivity) {
        // If we cannot access further content providers, then we just start the game in our provider.
        val contentProviderUri = m_contentProviders.getOrNull(m_crtContentProvider)
        if (contentProviderUri == null) {
            // Reached when every listed provider has been tried, or the list is empty; after this,
            // m_dbHelper refers to our own provider.
            m_dbHelper = DBHelper(fragmentActivity,
                DCContentProvider.Companion.contentProviderStuff.contentUri,
                ::continueLoading)
            return
        }

        val uri = Uri.parse(contentProviderUri)
        m_dbHelper =
            DBHelper(fragmentActivity, uri, {
                val userId = m_dbHelper?.getValue(DBHelper.Companion.dbKeys.USER_ID.get_key())
                if (userId != null) {
                    // Found the user id; store it in our own provider unless it came from there,
                    // then continue loading.
                    // The walk stops at the first provider holding an id, and later providers are
                    // never opened.
                    if (!DCContentProvider.isOurProvider(contentProviderUri))
                        m_dbHelper = DBHelper(fragmentActivity,
                            DCContentProvider.Companion.contentProviderStuff.contentUri,
                            { saveUserId(userId); continueLoading() })
                    else
                        continueLoading()
                } else {
                    // We did not obtain the user id, try to obtain it from the next content provider.
                    continueFindUserId(fragmentActivity)
                }
            })
    }

    private fun removeUserIdFromContentProviders(
        fragmentActivity: FragmentActivity,
        onComplete: () -> Unit
    ) {
        // If we have gone through all the content providers, we report completion.
        val contentProviderUri = m_contentProviders.getOrNull(m_crtContentProviderToDeleteFrom)
        if (contentProviderUri == null) {
            m_dbHelper = DBHelper(
                fragmentActivity,
                DCContentProvider.Companion.contentProviderStuff.contentUri,
                { onComplete() }
            )
            return
        }

        val uri = Uri.parse(contentProviderUri)
        m_dbHelper = DBHelper(fragmentActivity, uri, {
            if (m_dbHelper?.getValue(DBHelper.Companion.dbKeys.USER_ID.get_key()) != null)
                m_dbHelper?.removeValue(DBHelper.Companion.dbKeys.USER_ID.get_key())

            // Advances whether or not anything was removed; each provider is opened only after the
            // previous one's callback, so providers are handled one at a time in list order.
            m_crtContentProviderToDeleteFrom++
            removeUserIdFromContentProviders(fragmentActivity, onComplete)
        })
    }

    private fun getCrtFirebaseUser(): FirebaseUser? {
        // Reads from the DominiClub Firebase app rather than the default one; null when nobody is
        // signed in there.
        return FirebaseAuth.getInstance(Helper.getDominiClubFBInstance()).currentUser
    }

    private fun continueLoading() {
        m_onComplete()
    }
}
