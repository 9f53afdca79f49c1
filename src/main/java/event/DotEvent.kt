package event

/**
 * Posted on the EventBus when a red-dot state of the me tab may have changed; type names which
 * part to refresh.
 */
class DotEvent(val type: Int) {
    companion object {
        const val TYPE_VIP = 1
        const val TYPE_WALLET = 2
        const val TYPE_LOGIN = 3
        const val TYPE_MENU = 4
    }
}
