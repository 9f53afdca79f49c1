package app.ads;

/**
 * Only unit and source are set here; shown and both times start false and zero.
 */
public abstract class AdRecord {
    public String adUnit;
    public String adSource;
    public boolean shown;
    public long loadTime;
    public long showTime;

    public AdRecord(String adUnit, String adSource) {
        this.adUnit = adUnit;
        this.adSource = adSource;
    }
}
