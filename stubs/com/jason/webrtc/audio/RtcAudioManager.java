/*
 * Stand-in for the com.jason.webrtc audio library (unpublished; no registry serves it).  Written from the app's callers: routes call audio over the platform's
 * AudioManager. It watches the outputs (wired headset, Bluetooth SCO), picks the user's device while
 * it is there, else Bluetooth, else the wired headset, else the default device (speaker or earpiece),
 * routes to it, and tells the events listener of each change. Commands run on the given handler.
 */
package com.jason.webrtc.audio;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class RtcAudioManager {
    public interface AudioManagerEvents {
        void onAudioStateChanged();

        void onAudioDeviceChanged(AudioDevice activeDevice, Set<AudioDevice> devices);
    }

    private final AudioManager audioManager;
    private final AudioManagerEvents events;
    private final Handler handler;
    private final boolean hasEarpiece;
    private AudioDevice defaultDevice = AudioDevice.EARPIECE;
    private AudioDevice userDevice = AudioDevice.NONE;
    private AudioDevice selectedDevice = AudioDevice.NONE;
    private Set<AudioDevice> devices = new LinkedHashSet<>();
    private boolean initialized;
    private boolean running;
    private int savedMode;
    private boolean savedSpeakerphone;
    private boolean savedMicMute;

    private final AudioDeviceCallback deviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            updateAudioDeviceState();
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            updateAudioDeviceState();
        }
    };

    private RtcAudioManager(Context context, AudioManagerEvents events, Handler handler) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.events = events;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.hasEarpiece = context.getPackageManager().hasSystemFeature("android.hardware.telephony");
        if (!hasEarpiece) {
            defaultDevice = AudioDevice.SPEAKER_PHONE;
        }
    }

    public static RtcAudioManager create(Context context, AudioManagerEvents events, Handler handler) {
        return new RtcAudioManager(context.getApplicationContext(), events, handler);
    }

    /** True while started. */
    public boolean isDeviceAvailable() {
        return running;
    }

    public void sendCommand(final AudioManagerCommand command) {
        handler.post(() -> execute(command));
    }

    public void release() {
        handler.post(this::stop);
    }

    private void execute(AudioManagerCommand command) {
        if (command instanceof AudioManagerCommand.Initialize) {
            initialize();
        } else if (command instanceof AudioManagerCommand.Start) {
            start();
        } else if (command instanceof AudioManagerCommand.Stop) {
            stop();
        } else if (command instanceof AudioManagerCommand.SetUserDevice) {
            userDevice = ((AudioManagerCommand.SetUserDevice) command).device;
            updateAudioDeviceState();
        } else if (command instanceof AudioManagerCommand.SetDefaultDevice) {
            AudioManagerCommand.SetDefaultDevice set = (AudioManagerCommand.SetDefaultDevice) command;
            defaultDevice = set.device == AudioDevice.EARPIECE && !hasEarpiece ? AudioDevice.SPEAKER_PHONE : set.device;
            if (set.apply) {
                updateAudioDeviceState();
            }
        }
    }

    private void initialize() {
        if (initialized || audioManager == null) {
            return;
        }
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        savedMicMute = audioManager.isMicrophoneMute();
        audioManager.registerAudioDeviceCallback(deviceCallback, handler);
        initialized = true;
        AudioLog.log(AudioLog.LogLevel.DEBUG, "audio manager initialized", null);
    }

    private void start() {
        if (!initialized) {
            initialize();
        }
        if (running || audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        running = true;
        events.onAudioStateChanged();
        updateAudioDeviceState();
    }

    private void stop() {
        if (!initialized || audioManager == null) {
            return;
        }
        audioManager.unregisterAudioDeviceCallback(deviceCallback);
        if (selectedDevice == AudioDevice.BLUETOOTH) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMicrophoneMute(savedMicMute);
        audioManager.setMode(savedMode);
        initialized = false;
        running = false;
        selectedDevice = AudioDevice.NONE;
        events.onAudioStateChanged();
        AudioLog.log(AudioLog.LogLevel.DEBUG, "audio manager stopped", null);
    }

    private Set<AudioDevice> availableDevices() {
        Set<AudioDevice> found = new LinkedHashSet<>();
        boolean wired = false;
        boolean bluetooth = false;
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (info.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    wired = true;
                    break;
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    bluetooth = true;
                    break;
                default:
                    break;
            }
        }
        if (bluetooth) {
            found.add(AudioDevice.BLUETOOTH);
        }
        if (wired) {
            found.add(AudioDevice.WIRED_HEADSET);
        } else if (hasEarpiece) {
            found.add(AudioDevice.EARPIECE);
        }
        found.add(AudioDevice.SPEAKER_PHONE);
        return found;
    }

    private void updateAudioDeviceState() {
        if (!running || audioManager == null) {
            return;
        }
        Set<AudioDevice> available = availableDevices();
        if (userDevice != AudioDevice.NONE && !available.contains(userDevice)) {
            userDevice = AudioDevice.NONE;
        }
        AudioDevice next;
        if (userDevice != AudioDevice.NONE) {
            next = userDevice;
        } else if (available.contains(AudioDevice.BLUETOOTH)) {
            next = AudioDevice.BLUETOOTH;
        } else if (available.contains(AudioDevice.WIRED_HEADSET)) {
            next = AudioDevice.WIRED_HEADSET;
        } else {
            next = defaultDevice;
        }
        boolean changed = !available.equals(devices) || next != selectedDevice;
        devices = available;
        if (next != selectedDevice) {
            route(next);
        }
        if (changed) {
            AudioLog.log(AudioLog.LogLevel.INFO, "audio device " + next + " of " + available, null);
            events.onAudioDeviceChanged(selectedDevice, Collections.unmodifiableSet(new LinkedHashSet<>(devices)));
        }
    }

    private void route(AudioDevice device) {
        if (selectedDevice == AudioDevice.BLUETOOTH && device != AudioDevice.BLUETOOTH) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        switch (device) {
            case SPEAKER_PHONE:
                audioManager.setSpeakerphoneOn(true);
                break;
            case BLUETOOTH:
                audioManager.setSpeakerphoneOn(false);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                break;
            default:
                audioManager.setSpeakerphoneOn(false);
                break;
        }
        selectedDevice = device;
    }
}
