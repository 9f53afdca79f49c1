package app.res;

import com.zenrimex.cyvabex.R;

/** Arrays that the code reads through this class; each name is an alias of its R entry. */
public final class ValidationResIds {
    public static final int audioInputSourceEntries = R.array.audioInputSourceEntries;
    public static final int audioInputSourceValues = R.array.audioInputSourceValues;
    public static final int audioSamplingRateEntries = R.array.audioSamplingRateEntries;
    public static final int audioSamplingRateValues = R.array.audioSamplingRateValues;
    public static final int dark_mode_entries = R.array.dark_mode_entries;
    public static final int environmentTypes = R.array.environmentTypes;
    public static final int genderEntries = R.array.genderEntries;

    private ValidationResIds() {
    }
}
