package com.zendevia.channelconn.username

import com.zendevia.storage.KeyValueStorage

/**
 * Provides properties to store/retrieve username to/from local storage
 */
internal class LivestreamUsernameStorage(private val storage: KeyValueStorage) {

    /**
     * The username in local storage, or null if it is blank
     */
    var username: String?
        get() {
            // Empty or whitespace-only stored values read back as null, so callers never receive a
            // blank username.
            return storage.getString(CHAT_USERNAME_KEY).takeUnless { it.isBlank() }
        }
        set(username) {
            // A null username removes the stored entry rather than writing an empty value.
            if (username != null) {
                storage.setValue(CHAT_USERNAME_KEY, username)
            } else {
                storage.clearValue(CHAT_USERNAME_KEY)
            }
        }

    /**
     * Whether the username is marked as customized
     */
    var isMarkCustomizedUsername: Boolean
        get() {
            // Defaults to false until it has been set.
            return storage.getBoolean(CUSTOMIZED_UPDATE_USERNAME_KEY, false)
        }
        set(isManual) {
            storage.setValue(CUSTOMIZED_UPDATE_USERNAME_KEY, isManual)
        }

    /**
     * Whether the username was updated by the user
     */
    var isUpdateUsernameByUser: Boolean
        get() {
            return storage.getBoolean(UPDATE_USERNAME_BY_USER_KEY, false)
        }
        set(isUpdate) {
            storage.setValue(UPDATE_USERNAME_BY_USER_KEY, isUpdate)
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
