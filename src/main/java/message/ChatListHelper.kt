package message

/** The chat list's helper, which the chat screen keeps for its life. */
class ChatListHelper
