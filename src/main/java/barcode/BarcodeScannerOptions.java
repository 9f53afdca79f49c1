/*
 * Scanner settings are held in final fields: a format bit mask, whether several results are
 * allowed, and an optional executor, usually set through Builder. The constructor accepts
 * zoom-suggestion and extra-option arguments but does not store them, and getZoomSuggestionOptions
 * returns null.
 */
package barcode;

import com.google.android.gms.common.internal.Objects;

import java.util.concurrent.Executor;

public class BarcodeScannerOptions {
    public final int format;

    public final Executor executor;

    public final boolean allowMultiple;

    public static class Builder {
        public int format = 0;

        public boolean allowMultiple;

        public Executor executor;

        public Builder setFormats(int format, int... moreFormats) {
            // Combines all given formats by bitwise OR, replacing any earlier value; for example,
            // 1 with 4 and 8 gives 13. A null varargs array leaves just the first format.
            this.format = format;
            if (moreFormats != null) {
                for (int i = 0; i < moreFormats.length; i++) {
                    this.format |= moreFormats[i];
                }
            }
            return this;
        }

        public BarcodeScannerOptions build() {
            // Passes the builder's current format, allowMultiple and executor, with null zoom and
            // extra options.
            return new BarcodeScannerOptions(this.format, this.allowMultiple, this.executor, null, null);
        }
    }

    public BarcodeScannerOptions(int format, boolean allowMultiple, Executor executor, ZoomSuggestionOptions zoomSuggestionOptions, ExtraOptions extraOptions) {
        this.format = format;
        this.allowMultiple = allowMultiple;
        this.executor = executor;
    }

    public final int getFormat() {
        return this.format;
    }

    public final ZoomSuggestionOptions getZoomSuggestionOptions() {
        return null;
    }

    public final Executor getExecutor() {
        return this.executor;
    }

    public final boolean isAllowMultiple() {
        return this.allowMultiple;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BarcodeScannerOptions)) {
            return false;
        }
        BarcodeScannerOptions barcodeScannerOptions = (BarcodeScannerOptions) obj;
        // Equality covers format, allowMultiple and executor, since the null comparison is always
        // true; hashCode hashes the same three values plus null.
        return this.format == barcodeScannerOptions.format && this.allowMultiple == barcodeScannerOptions.allowMultiple && Objects.equal(this.executor, barcodeScannerOptions.executor) && Objects.equal(null, null);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.format, this.allowMultiple, this.executor, null);
    }
}
