/*
 * Stand-in for the com.jason.webrtc audio library (unpublished; no registry serves it).  The audio outputs a call can use.
 */
package com.jason.webrtc.audio;

public enum AudioDevice {
    SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
}
