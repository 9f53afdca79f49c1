package interop;

import bn.a_2;
import dm.v_2;
import hm.e_2;

public interface Config {

    abstract class DefaultImpls {
        /**
         * The default load does nothing and returns v_2.a straight away.
         */
        public static Object load(Config config, e_2 continuation) {
            return v_2.a;
        }
    }

    a_2 getFlow();

    Double getTimeout();

    Boolean isEnabled();

    Object load(e_2 continuation);
}
