/*
 * Stand-in for the com.jason.webrtc audio library (unpublished; no registry serves it).  The commands that RtcAudioManager takes.
 */
package com.jason.webrtc.audio;

public abstract class AudioManagerCommand {
    private AudioManagerCommand() {
    }

    /** Saves the audio state and starts watching the outputs. */
    public static final class Initialize extends AudioManagerCommand {
    }

    /** Puts the audio in call mode and routes it. */
    public static final class Start extends AudioManagerCommand {
    }

    /** Gives the audio state back as it was before Initialize. */
    public static final class Stop extends AudioManagerCommand {
    }

    /** The output the user picked; used while it is there. */
    public static final class SetUserDevice extends AudioManagerCommand {
        public final AudioDevice device;

        public SetUserDevice(AudioDevice device) {
            this.device = device;
        }
    }

    /** The output used when no headset is there (SPEAKER_PHONE or EARPIECE); routed at once when asked. */
    public static final class SetDefaultDevice extends AudioManagerCommand {
        public final AudioDevice device;
        public final boolean apply;

        public SetDefaultDevice(AudioDevice device, boolean apply) {
            this.device = device;
            this.apply = apply;
        }
    }
}
