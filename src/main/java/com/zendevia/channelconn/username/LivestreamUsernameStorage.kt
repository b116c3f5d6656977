package com.zendevia.channelconn.username

import com.zendevia.storage.KeyValueStorage

/**
 * Provides function to store/retrieve username to/from local storage
 */
internal class LivestreamUsernameStorage(private val storage: KeyValueStorage) {

    /**
     * Sets username in to local storage
     */
    fun setUsername(username: String?) {
        // A null username removes the stored entry rather than writing an empty value.
        if (username != null) {
            storage.setValue(CHAT_USERNAME_KEY, username)
        } else {
            storage.clearValue(CHAT_USERNAME_KEY)
        }
    }

    /**
     * Retrieves username from local storage, or null if it is blank
     */
    fun getUsername(): String? {
        // Empty or whitespace-only stored values read back as null, so callers never receive a
        // blank username.
        return storage.getString(CHAT_USERNAME_KEY).takeUnless { it.isBlank() }
    }

    /**
     * Stores whether the username was customized
     */
    fun markCustomizedUsername(isManual: Boolean) {
        storage.setValue(CUSTOMIZED_UPDATE_USERNAME_KEY, isManual)
    }

    /**
     * Returns whether the username is marked as customized
     */
    fun isMarkCustomizedUsername(): Boolean {
        // Defaults to false until markCustomizedUsername has been called.
        return storage.getBoolean(CUSTOMIZED_UPDATE_USERNAME_KEY, false)
    }

    /**
     * Stores whether the username was updated by the user
     */
    fun setUpdateUsernameByUser(isUpdate: Boolean) {
        storage.setValue(UPDATE_USERNAME_BY_USER_KEY, isUpdate)
    }

    /**
     * Returns whether the username was updated by the user
     */
    fun isUpdateUsernameByUser(): Boolean {
        return storage.getBoolean(UPDATE_USERNAME_BY_USER_KEY, false)
    }

    /**
     * These keys name persisted entries; renaming one makes values already stored under the old
     * name unreachable.
     */
    internal companion object {
        private const val CHAT_USERNAME_KEY = "chat_username"
        private const val CUSTOMIZED_UPDATE_USERNAME_KEY = "is_customized_username"
        private const val UPDATE_USERNAME_BY_USER_KEY = "is_update_username_by_user"
    }
}
