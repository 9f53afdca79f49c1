package interop;

import java.util.Map;

import hm.e_2;
import rm.p;

public interface SuspendAction {
    /**
     * The result comes back as a plain Object, which callers cast.
     */
    Object invoke(Map map, p first, p second, e_2 continuation);
}
