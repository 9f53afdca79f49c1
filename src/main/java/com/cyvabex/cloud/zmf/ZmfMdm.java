/*
 * Reads an INI-style configuration of [section] headers and key=value lines into a static map from
 * section to key/value map. It then picks one section as the active group, which the audio and
 * volume getters read. load parses a Reader and chooses the group, and loadFile opens mdm.ini in a
 * directory and passes it to load. All state is static and shared, so getters return their
 * defaults until a load has stored a value. Each later load adds to what earlier loads stored
 * instead of replacing it.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.TargetApi;
import android.media.AudioManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(11)
public class ZmfMdm {

    /**
     * Matches a whole line that is a bracketed name with optional blanks around it; group 1 is the
     * text between the brackets.
     */
    private static Pattern _section = Pattern.compile("\\s*\\[([^]]*)\\]\\s*");
    /**
     * Splits at the first '=': group 1 is everything before it and group 2 is the rest, so a value
     * may itself contain '='.
     */
    private static Pattern _keyValue = Pattern.compile("\\s*([^=]*)=(.*)");
    private static Map<String, Map<String, String>> _entries = new HashMap<String, Map<String, String>>();
    private static String _group = "Mmp Remote";

    public static int getAecMode() {
        final String AEC = getString(_group, "mmp.aec.mode", "OS");
        // Exact, case-sensitive match: only "OS", which is also the default, gives 1; any other
        // text, such as "os", gives 0.
        return AEC.equals("OS") ? 1 : 0;
    }

    public static String getAudioInput() {
        final String AUDIO_OUTPUT = getString(_group, "mmp.audio.play.mode", "SYS");
        // "MUSIC" and "VoIP" pick their streams; any other value, including a missing key, falls
        // back to the system stream.
        if (AUDIO_OUTPUT.equals("MUSIC")) {
            return "STREAM_MUSIC";
        } else if (AUDIO_OUTPUT.equals("VoIP")) {
            return "STREAM_VOICE_CALL";
        } else {
            return "STREAM_SYSTEM";
        }
    }

    public static int getAudioMode() {
        final String AUDIO_MODE = getString(_group, "mmp.android.audio.mode", "Normal");
        return AUDIO_MODE.equals("VoIP") ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL;
    }

    public static String getAudioOutput() {
        final String AUDIO_OUTPUT = getString(_group, "mmp.audio.rec.mode", "SYS");
        return AUDIO_OUTPUT.equals("VoIP") ? "VOICE_COMMUNICATION" : "MIC";
    }

    private static double getDouble(String group, String key, double defaultValue) {
        Map<String, String> entries = _entries.get(group);
        String value = entries == null ? null : entries.get(key);
        return value == null ? defaultValue : Double.parseDouble(value);
    }

    private static float getFloat(String group, String key, float defaultValue) {
        Map<String, String> entries = _entries.get(group);
        String value = entries == null ? null : entries.get(key);
        return value == null ? defaultValue : Float.parseFloat(value);
    }

    private static int getInt(String group, String key, int defaultValue) {
        Map<String, String> entries = _entries.get(group);
        String value = entries == null ? null : entries.get(key);
        // A present but non-numeric value makes Integer.parseInt throw NumberFormatException to
        // the caller, including from load.
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    private static String getString(String group, String key, String defaultValue) {
        Map<String, String> entries = _entries.get(group);
        String value = entries == null ? null : entries.get(key);
        return value == null ? defaultValue : value;
    }

    public static int getVersion() {
        // Always reads the Remote section, whichever group load selected.
        return getInt("Mmp Remote", "mmp.version", 0);
    }

    public static int getVolumeMaxLevel() {
        return getInt(_group, "mmp.speaker.volume.max", 100);
    }

    public static void load(Reader reader) throws IOException {
        BufferedReader r = new BufferedReader(reader);

        String section = null;
        String line;
        boolean top10 = false;
        // Lines before the first header are skipped, lines with neither brackets nor '=' are
        // ignored, and a repeated key replaces the earlier value.
        while ((line = r.readLine()) != null) {
            Matcher m = _section.matcher(line);
            if (m.matches()) {
                section = m.group(1).trim();
                // The TOP10 header only switches on merging; section already holds this name for
                // the lines that follow.
                if (section.equals("Mmp TOP10")) {
                    top10 = true;
                    continue;
                }
                // once the TOP10 section has appeared, later sections are merged into it
                if (top10) {
                    section = "Mmp TOP10";
                }
            } else if (section != null) {
                m = _keyValue.matcher(line);
                if (m.matches()) {
                    String key = m.group(1).trim();
                    String value = m.group(2).trim();
                    Map<String, String> entries = _entries.get(section);
                    if (entries == null) {
                        _entries.put(section, entries = new HashMap<String, String>());
                    }
                    entries.put(key, value);
                }
            }
        }

        // Picks the first section with a non-zero mmp.version, in the order Remote, Local, then
        // TOP10 even if that holds nothing; e.g. Remote without mmp.version and Local with
        // mmp.version=3 selects Local.
        _group = "Mmp Remote";
        if (getInt("Mmp Remote", "mmp.version", 0) == 0) {
            _group = "Mmp Local";
            if (getInt("Mmp Local", "mmp.version", 0) == 0) {
                _group = "Mmp TOP10";
            }
        }
    }

    public static void loadFile(String dir) {
        // Open and read failures are printed and swallowed, so the entries and group from earlier
        // loads stay in effect.
        try (FileReader reader = new FileReader(new File(dir, "/mdm.ini"))) {
            load(reader);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
