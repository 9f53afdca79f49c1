package chat

import app.callback.VoicePlayer
import com.zenrimex.cyvabex.calllog.CallLog

/** Plays a voice message on the speaker (mode 0) or the earpiece (mode 3). */
class InputModeController(private val player: VoicePlayer) {

  fun setMode(mode: Int) {
    player.setSpeakerOn(mode != 3)
  }

  /** Plays the log from the start, or from position when it is given. */
  fun attach(log: CallLog, position: Int?) {
    player.play(log, position)
  }
}
