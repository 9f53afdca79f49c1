/*
 * Merges the parameters parsed from each URL into one insertion-ordered map that lasts across
 * calls. Each call returns that same live map.
 */
package app.params;

import params.ParamsSource;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LinkedParamsSource implements ParamsSource {

    public final Map entries = new LinkedHashMap();

    @Override
    public Map collect(String url) {
        // A null URL leaves the map unchanged. A repeated name takes the newest value but keeps
        // its first position.
        if (url != null) {
            entries.putAll(ParamMapReader.INSTANCE.parse(url));
        }
        return entries;
    }

    public final Map getEntries() {
        return entries;
    }
}
