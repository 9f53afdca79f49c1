/*
 * Wraps one ConfInfo and forwards each call to it, to ConfManager's singleton or to
 * SessionActivity, so callers query state, open the session screen and manage state listeners
 * through one object.
 */
package selnetor;

import android.content.Context;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.session.SessionActivity;

import app.group.ConfManager;

public class ConfInfoHelper {

    public ConfInfo info;


    public ConfInfoHelper(ConfInfo info) {
        this.info = info;
    }

    /**
     * Returns the join base time as stored, not an elapsed span.
     */
    public long getDuration() {
        return info.getJoinBaseTime();
    }

    public int getStatus() {
        return info.getInfoState();
    }

    /**
     * Only asks ConfManager to dismiss the float window for this conference.
     */
    public void joinConf() {
        ConfManager.getInstance().dismissFloatWindow(info);
    }

    public boolean isActive() {
        return info.isSelfJoined();
    }

    public boolean isSelfHost() {
        return info.getHost().isSelf();
    }

    /**
     * Matches by id alone; a null argument throws NullPointerException.
     */
    public boolean isSameConf(ConfInfo confInfo) {
        return info.getId() == confInfo.getId();
    }

    public void openSession(Context context) {
        SessionActivity.startWithOptions(context, info);
    }

    public void addListener(ConfInfo.ConfStateListener listener) {
        info.addStateListener(listener);
    }

    public void removeListener(ConfInfo.ConfStateListener listener) {
        info.removeStateListener(listener);
    }
}
