/*
 * Holds one ConfInfo, compares conferences by id, and resets the session by turning the microphone
 * off through ConfManager.
 */
package selnetor;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;

import app.group.ConfManager;

public class ConfSessionHelper {

    public ConfInfo info;

    public ConfSessionHelper(ConfInfo info) {
        this.info = info;
    }

    public boolean isSameConf(ConfInfo other) {
        return info.getId() == other.getId();
    }

    public void resetSession() {
        ConfManager.getInstance().setMicEnabled(false);
    }
}
