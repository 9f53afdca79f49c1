package barcode2;

/**
 * Hints that may be passed when encoding a barcode.
 */
public enum EncodeHint {
    /**
     * Constants are compared by ordinal, so inserting one shifts those after it.
     */
    ERROR_CORRECTION,
    CHARACTER_SET,
    DATA_MATRIX_SHAPE,
    MIN_SIZE,
    MAX_SIZE,
    MARGIN,
    PDF417_COMPACT,
    PDF417_COMPACTION,
    PDF417_DIMENSIONS,
    AZTEC_LAYERS,
    QR_VERSION,
    GS1_FORMAT,
}
