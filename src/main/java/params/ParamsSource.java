package params;

import java.util.Map;

/**
 * Gathers the parameters that a url carries, keyed by name.
 */
public interface ParamsSource {

    Map collect(String url);
}
