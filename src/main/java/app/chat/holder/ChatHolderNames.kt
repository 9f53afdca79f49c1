package app.chat.holder

// The holder names that ChatViewHolderFactory uses for holders written under other names: the
// name card, sticker, doodle, chat history and system text rows.
typealias ContactAvatarHolder = ContactCardHolder
typealias AnimationHolder = StickerDynamicMessageHolder
typealias DoodleHolder = DoodleMessageHolder
typealias ChatInputHolder = CallLogChatHolder
typealias TitleContentHolder = CallLogTextHolder
