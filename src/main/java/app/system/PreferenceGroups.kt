package app.system

import androidx.preference.PreferenceGroup

/** AppUtils.removePreferenceByKey in the extension form that the settings screens call. */
fun PreferenceGroup?.removePreferenceByKey(key: String): Boolean = this != null && AppUtils.removePreferenceByKey(this, key)
