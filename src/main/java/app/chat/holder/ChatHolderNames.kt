package app.chat.holder

// The holder names that ChatViewHolderFactory uses for holders written under other names.
typealias ContactAvatarHolder = ContactCardHolder
typealias AnimationHolder = StickerDynamicMessageHolder
typealias DoodleHolder = DoodleMessageHolder
typealias ChatInputHolder = CallLogChatHolder
