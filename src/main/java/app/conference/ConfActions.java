/*
 * Holds one ConfInfo and passes it to the shared ConfManager: join calls recreateConf and leave
 * calls rejoinConf.
 */
package app.conference;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;

import app.group.ConfManager;

public class ConfActions {

    public final ConfInfo confInfo;

    public ConfActions(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    public void join() {
        ConfManager confManager = ConfManager.getInstance();
        confManager.recreateConf(confInfo);
    }

    public void leave() {
        ConfManager confManager = ConfManager.getInstance();
        confManager.rejoinConf(confInfo);
    }
}
