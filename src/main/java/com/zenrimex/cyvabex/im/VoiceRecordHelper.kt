package com.zenrimex.cyvabex.im

/** The chat screen's voice recording: while it is active the record button keeps its pressed state. */
class VoiceRecordHelper(private val fragment: ChatSupportFragment) {

  var isActive: Boolean = false
    private set

  /** Turning it off releases the panel's button. */
  fun setActive(active: Boolean) {
    isActive = active
    fragment.chatBinding.bottomActionPanel.isPressed = active
  }
}
