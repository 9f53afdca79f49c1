/*
 * Wraps one ConfInfo and exposes its state, its listener registration and its actions through
 * ConfManager. loadGroupInfo acts only when isSpecialUid is true: it looks up the stored server
 * group's creation time by uid in Realm and picks a group refresh task based on that time. enter
 * marks the conference's messages read, then drops or leaves the conference depending on its
 * state.
 */
package app.conf;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.im.MessageManager;

import account.TripleHolder;
import app.group.ConfManager;
import app.group.GroupTasks;
import app.message.RealmHelper;
import app.group2.ServerGroupQueries;

import io.realm.Realm;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public class ConfInfoController {
    public ConfInfo confInfo;

    public ConfInfoController(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    /**
     * Returns (group id, creation time), or (group id, -1) when no server group matches the uid;
     * try-with-resources closes the Realm either way.
     */
    private TripleHolder pairWithGroupId(String group) {
        long limit = -1;
        try (Realm r = RealmHelper.getRealm()) {
            ServerGroup serverGroup = ServerGroupQueries.instance.findServerGroup(r, confInfo.getUid());
            if (serverGroup != null) limit = serverGroup.getCreateTime();
        }
        return new TripleHolder(group, limit);
    }

    /**
     * A second value of -1, meaning no server group was found, leads to refreshGroupVip(-1); any
     * other value updates the named group with that time.
     */
    public static ObservableSource toGroupObservable(TripleHolder triple) {
        if (((Long) triple.getSecond()).longValue() == -1L) return GroupTasks.refreshGroupVip(-1L);
        return GroupTasks.updateGroupAfterAction((String) triple.getFirst(), (Long) triple.getSecond());
    }

    public void addStatusListener(ConfInfo.ConfStateListener listener) {
        confInfo.addStateListener(listener);
    }

    public void loadGroupInfo() {
        // Observable.just with no scheduler runs the filter, the maps and the Realm lookup on the
        // calling thread; a false filter completes without any lookup.
        Observable.just(confInfo)
                .filter(ConfInfo::isSpecialUid)
                .map(ConfInfo::getUid)
                .map(groupId -> pairWithGroupId(groupId))
                .flatMap(pair -> toGroupObservable(pair))
                .subscribe();
    }

    /**
     * Despite its name, this removes the listener from confInfo.
     */
    public void setStatusListener(ConfInfo.ConfStateListener listener) {
        confInfo.removeStateListener(listener);
    }

    public int getStatusCode() {
        return confInfo.getInfoState();
    }

    public boolean isOngoing() {
        return ConfInfo.isActiveState(confInfo.getInfoState());
    }

    public int getType() {
        return confInfo.getReason();
    }

    public void enter() {
        MessageManager.markConfRead(confInfo.getUid());
        // A closed conference is dropped; any other state is left.
        if (ConfInfo.isClosedState(confInfo.getInfoState())) {
            ConfManager.getInstance().dropConf(confInfo);
        } else {
            ConfManager.getInstance().leaveConf(confInfo);
        }
    }

    public void saveInfo() {
        ConfManager.getInstance().dismissFloatWindow(confInfo);
    }

    public boolean isLocked() {
        return confInfo.isVideo();
    }

    public boolean isCreator() {
        return confInfo.isSpecialUid();
    }
}
