package popupmenu

/** The text preview's popup entries are the message popup's items. */
typealias PopupEntry = menu.PopupItem
