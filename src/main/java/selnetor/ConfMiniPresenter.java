/*
 * Keeps a ConfSessionHelper for one conference and forwards the identity check and the session
 * reset to it.
 */
package selnetor;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;

public class ConfMiniPresenter {

    public ConfSessionHelper helper;

    public ConfMiniPresenter(ConfInfo info) {
        helper = new ConfSessionHelper(info);
    }

    public boolean isSameConf(ConfInfo confInfo) {
        return helper.isSameConf(confInfo);
    }

    public void resetSession() {
        helper.resetSession();
    }
}
