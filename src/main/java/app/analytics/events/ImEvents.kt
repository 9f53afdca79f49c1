/*
 * Builds analytics parameters and sends IM and sign-up/login tracking events. Two lists pair a
 * label with a chain of PrePageKey entries. resolveAuthPath and the IM trackers pass a path and
 * one of these lists to CountryCodes.matchPath, then run the result through
 * CountryCodes.normalize. Each IM tracker that takes a Person sets "from" from the person's stored
 * "arg_previous_page" when it is present, and otherwise from the imPaths match. It also adds the
 * contact kind from ImTracker.contactKind and the normalized loginCountry. Every tracking method
 * sends through EventTracker.trackWithPairs with key and value arguments in turn, and the final
 * four methods only forward to trackClick or trackImSendAction.
 */
package app.analytics.events

import android.os.Bundle
import androidx.core.os.bundleOf
import app.util2.CountryCodes
import app.util2.PathNodeResult
import app.util2.PrePageKey
import com.zenrimex.cyvabex.model.Person

/**
 * IM 聊天核心事件追踪
 */
object ImEvents {

    // --- 登录/注册来源路径映射 ---
    val signUpLoginPaths = arrayListOf(
        PathNodeResult(
            "signup",
            arrayListOf(
                PrePageKey(1, "bindPhone"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "signup",
            arrayListOf(
                PrePageKey(1, "socialAccounts"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "signup",
            arrayListOf(
                PrePageKey(1, "socialAccounts"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "signup",
            arrayListOf(
                PrePageKey(2, "signUpSetId"),
                PrePageKey(1, "setPassword"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "signup",
            arrayListOf(
                PrePageKey(2, "signUpPickId"),
                PrePageKey(1, "setPassword"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "signup",
            arrayListOf(
                PrePageKey(2, "signUpSetPhone"),
                PrePageKey(1, "setPassword"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "signup",
            arrayListOf(
                PrePageKey(2, "verifyParentPhoneLogin"),
                PrePageKey(1, "setPassword"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "login",
            arrayListOf(
                PrePageKey(1, "cyvaBexIdLogin"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "login",
            arrayListOf(
                PrePageKey(1, "phoneLogin"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "login",
            arrayListOf(
                PrePageKey(2, "cyvaBexIdLogin"),
                PrePageKey(1, "setPassword"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "login",
            arrayListOf(
                PrePageKey(2, "phoneLogin"),
                PrePageKey(1, "setPassword"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "login",
            arrayListOf(
                PrePageKey(2, "cyvaBexIdLogin"),
                PrePageKey(1, "themeGuide"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "login",
            arrayListOf(
                PrePageKey(2, "phoneLogin"),
                PrePageKey(1, "themeGuide"),
                PrePageKey(0, "main")
            )
        ),
        PathNodeResult(
            "login",
            arrayListOf(
                PrePageKey(2, "setPassword"),
                PrePageKey(1, "themeGuide"),
                PrePageKey(0, "main")
            )
        )
    )

    /**
     * Each entry's key chain counts its indexes down to 0, and every entry ends with PrePageKey(0,
     * "im"). "detail" is the only entry with that single key. Within this object the list is read
     * only when a tracker falls back to matching the path.
     */
    val imPaths = arrayListOf(
        PathNodeResult(
            "chats",
            arrayListOf(
                PrePageKey(1, "main"),
                PrePageKey(0, "im")
            )
        ),
        PathNodeResult(
            "detail",
            arrayListOf(
                PrePageKey(0, "im")
            )
        ),
        PathNodeResult(
            "peoplePicker",
            arrayListOf(
                PrePageKey(1, "newChat"),
                PrePageKey(0, "im")
            )
        ),
        PathNodeResult(
            "launch",
            arrayListOf(
                PrePageKey(1, "splash"),
                PrePageKey(0, "im")
            )
        ),
        PathNodeResult(
            "call",
            arrayListOf(
                PrePageKey(1, "call"),
                PrePageKey(0, "im")
            )
        ),
        PathNodeResult(
            "outCall",
            arrayListOf(
                PrePageKey(1, "outCall"),
                PrePageKey(0, "im")
            )
        ),
        PathNodeResult(
            "groups",
            arrayListOf(
                PrePageKey(1, "groups"),
                PrePageKey(0, "im")
            )
        ),
        PathNodeResult(
            "search",
            arrayListOf(
                PrePageKey(1, "tabSearch"),
                PrePageKey(0, "im")
            )
        ),
        PathNodeResult(
            "createGroup",
            arrayListOf(
                PrePageKey(1, "createGroup"),
                PrePageKey(0, "im")
            )
        )
    )

    /** 根据登录/注册路径解析来源 */
    fun resolveAuthPath(path: String): String {
        // Because of the cast to String?, a null from matchPath is passed to normalize instead of
        // failing the cast, so the result for an unmatched path depends on normalize.
        return CountryCodes.normalize(
            CountryCodes.matchPath(path, signUpLoginPaths) as String?
        )
    }

    // --- IM 分析参数构建 ---

    fun buildImBundle(from: String, fromPage: String): Bundle {
        // Both values go through normalize before they are stored under "arg_from" and
        // "arg_from_page". The bundle is only returned; nothing is tracked here.
        return bundleOf(
            "arg_from" to CountryCodes.normalize(from),
            "arg_from_page" to CountryCodes.normalize(fromPage)
        )
    }

    // --- IM 操作追踪 ---

    fun trackClick(path: String, person: Person, action: String) {
        // The stored value must be a String or null for this cast. When it is non-null it is sent
        // exactly as stored, without normalize. For example, a stored "groups" goes out as
        // "groups" even if path would match a different imPaths entry. Only a missing or null
        // value falls back to the path match.
        val v = person.userInfo["arg_previous_page"] as String?
        EventTracker.trackWithPairs(
            "newIm_action",
            "from", if (v != null) v else CountryCodes.normalize(
                CountryCodes.matchPath(path, imPaths) as String?
            ),
            "to", ImTracker.contactKind(person),
            "country", CountryCodes.normalize(person.loginCountry),
            "action", action
        )
    }

    /**
     * The caller supplies the contact kind directly, and no Person is read, so this event carries
     * no from or country.
     */
    fun trackImBackgroundAction(contactKind: String, action: String) {
        // Only "to" and "action" are sent under the "newImBackground_action" event name.
        EventTracker.trackWithPairs(
            "newImBackground_action",
            "to", contactKind,
            "action", action
        )
    }

    /**
     * The page event carries a single "to" pair, passed through unchanged.
     */
    fun trackImBackgroundPage(to: String) {
        // No other key is sent with "newImBackground_page".
        EventTracker.trackWithPairs(
            "newImBackground_page",
            "to", to
        )
    }

    /**
     * The parameter names differ from the keys they fill: source is sent as "action" and
     * sourceType as "type". Callers reading the event data should use the key names.
     */
    fun trackImBackgroundResult(contactKind: String, source: String, sourceType: String, result: String) {
        // All four values are sent without normalize, in the order to, action, type, result.
        EventTracker.trackWithPairs(
            "newImBackground_result",
            "to", contactKind,
            "action", source,
            "type", sourceType,
            "result", result
        )
    }

    /**
     * The type, category and name arguments are sent unchanged after the three shared keys, which
     * gives six pairs in total.
     */
    fun trackImExpressionAction(path: String, person: Person, type: String, category: String, name: String) {
        // Same precedence as trackClick: the stored previous page first, then imPaths. to comes
        // from ImTracker.contactKind, and country is the person's loginCountry, normalized.
        val v = person.userInfo["arg_previous_page"] as String?
        EventTracker.trackWithPairs(
            "newImExpression_action",
            "from", if (v != null) v else CountryCodes.normalize(
                CountryCodes.matchPath(path, imPaths) as String?
            ),
            "to", ImTracker.contactKind(person),
            "country", CountryCodes.normalize(person.loginCountry),
            "type", type,
            "category", category,
            "name", name
        )
    }

    @JvmStatic
    fun trackImExpressionPage(path: String, person: Person, type: String, category: String) {
        // Same lookup of the from value as the action variant. This page event adds type and
        // category but no name, so it sends five pairs.
        val v = person.userInfo["arg_previous_page"] as String?
        EventTracker.trackWithPairs(
            "newImExpression_page",
            "from", if (v != null) v else CountryCodes.normalize(
                CountryCodes.matchPath(path, imPaths) as String?
            ),
            "to", ImTracker.contactKind(person),
            "country", CountryCodes.normalize(person.loginCountry),
            "type", type,
            "category", category
        )
    }

    fun trackOpen(path: String, person: Person) {
        // Same from lookup as trackClick. The page event sends only from, to and country.
        val v = person.userInfo["arg_previous_page"] as String?
        EventTracker.trackWithPairs(
            "newIm_page",
            "from", if (v != null) v else CountryCodes.normalize(
                CountryCodes.matchPath(path, imPaths) as String?
            ),
            "to", ImTracker.contactKind(person),
            "country", CountryCodes.normalize(person.loginCountry)
        )
    }

    /**
     * This method builds a separate "newImSend_action" event instead of reusing the "newIm_action"
     * sent by trackClick.
     */
    fun trackImSendAction(path: String, person: Person, type: String) {
        // The from value is resolved the same way as in trackClick. The only extra pair is "type".
        val v = person.userInfo["arg_previous_page"] as String?
        EventTracker.trackWithPairs(
            "newImSend_action",
            "from", if (v != null) v else CountryCodes.normalize(
                CountryCodes.matchPath(path, imPaths) as String?
            ),
            "to", ImTracker.contactKind(person),
            "country", CountryCodes.normalize(person.loginCountry),
            "type", type
        )
    }

    /** The contact kind that the events report as "to". */
    fun person2value(person: Person): String = ImTracker.contactKind(person)

    /**
     * This alias, trackInfoClick and trackPanelAction all send "newIm_action" through trackClick.
     * Their events can only be told apart by the action argument that callers pass.
     */
    fun sendEvent(path: String, person: Person, action: String) = trackClick(path, person, action)

    /**
     * This method adds no key of its own, so a call is recorded the same as trackClick with the
     * same arguments.
     */
    fun trackInfoClick(path: String, person: Person, action: String) = trackClick(path, person, action)

    /**
     * Same forwarding as the two aliases above, with no extra parameters.
     */
    fun trackPanelAction(path: String, person: Person, action: String) = trackClick(path, person, action)

    /**
     * Forwards to trackImSendAction, so events from this alias carry the "newImSend_action" name
     * and its single "type" pair.
     */
    fun sendAction(path: String, person: Person, type: String) = trackImSendAction(path, person, type)
}
