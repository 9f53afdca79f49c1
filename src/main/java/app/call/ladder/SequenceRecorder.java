/*
 * Keeps recorded step groups together with one JSON event each, and splits the groups into a main
 * list (first step has a non-empty ownerId) and a sub list (empty ownerId), each with a cursor at
 * its last applied group, -1 meaning none. retreat and advanceSub move the cursors for undo and
 * redo, truncateAfterCurrent drops groups past a cursor, and saveToFile writes the events up to
 * both cursors. stepGroups and jsonEvents are read and removed by the same index, so every
 * addStepGroup needs one recordEvent in the same order. Step kind 7 is the divider made by
 * SequenceStep.createDivider.
 */
package app.call.ladder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.errors.ErrorCodeException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录步骤组及其对应的事件
 */
public class SequenceRecorder {
    /**
     * All events and all groups, in recording order; mainSteps and subSteps hold the same group
     * lists split by owner.
     */
    public List jsonEvents;
    public List stepGroups;
    public List mainSteps;
    public List subSteps;
    public long lastTimestamp;
    public int mainIndex;
    public int subIndex;

    public SequenceRecorder() {
        this.jsonEvents = new ArrayList();
        this.stepGroups = new ArrayList();
        this.mainSteps = new ArrayList();
        this.subSteps = new ArrayList();
        this.mainIndex = -1;
        this.subIndex = -1;
    }

    public boolean canStepForward() {
        // Going forward needs the main cursor short of the end; with an empty main list, -1 equals
        // size - 1, so nothing can go forward.
        if (mainIndex == mainSteps.size() - 1) {
            // 因为主体组步骤是空，或者索引号已达到底部
            return false;
        }

        if (subSteps.size() != 0 && subIndex != -1) {
            SequenceStep step = ((SequenceStep) ((List) subSteps.get(subIndex)).get(0));
            // With the sub cursor on a divider, going forward is allowed only if the next main
            // group was created after it, since orderId grows with creation; a divider with
            // orderId 10 and a next main step with 12 give true.
            if (step.kind == 7) {
                // 副步骤索引指向divider
                SequenceStep mainS = ((SequenceStep) ((List) mainSteps.get(mainIndex + 1)).get(0));
                return mainS.orderId > step.orderId;
            } else {
                return true;
            }
        } else {
            // 此时是纯主体组
            return true;
        }
    }

    public boolean canStepBack() {
        if (mainIndex < 0) {
            // 全部的主体组步骤都step Back了
            return false;
        }

        // 副步骤组没有步骤，或者副步骤都step Back了
        if (subSteps.size() == 0 || subIndex == -1) {
            return true;
        } else {
            SequenceStep mainS = ((SequenceStep) ((List) mainSteps.get(mainIndex)).get(0));
            SequenceStep subS = ((SequenceStep) ((List) subSteps.get(subIndex)).get(0));
            // A divider at the sub cursor blocks going back unless the current main group was
            // created after it.
            if (subS.kind == 7) {
                // 副步骤索引指向divider
                return mainS.orderId > subS.orderId;
            } else {
                // Any earlier sub divider created at or after the current main group also blocks
                // going back past that group.
                for (int i = 0; i < subIndex; i++) {
                    if (mainS.orderId <= ((SequenceStep) ((List) subSteps.get(i)).get(0)).orderId && ((SequenceStep) ((List) subSteps.get(i)).get(0)).kind == 7) {
                        // 副步骤组中在当前主体步骤之后记录了divider
                        return false;
                    }
                }
                return true;
            }
        }
    }

    public void truncateAfterCurrent(boolean isMainGroup) {
        if (isMainGroup) {
            if (mainIndex == mainSteps.size() - 1) {
                // 索引在末尾，不做任何处理
                return;
            }

            int curDepth;
            // Cursor -1 drops every main group, from mainSteps and, walking backwards so removals
            // keep lower indexes valid, from stepGroups and jsonEvents; curDepth serves only as
            // the start index here.
            if (mainIndex == -1) {
                // 表示全部的主体组步骤都已step back了，将全部的主体组数据清空
                mainSteps.clear();
                curDepth = stepGroups.size() - 1;
                for (int i = curDepth; i >= 0; i--) {
                    List lists = (List) stepGroups.get(i);
                    SequenceStep step = (SequenceStep) lists.get(0);
                    if (step.ownerId.length() > 0) {
                        stepGroups.remove(i);
                        jsonEvents.remove(i);
                    }
                }
                return;
            }

            // Trailing groups deeper than the current one are the redo tail; removal stops at the
            // first that is not deeper. Main depths [1, 2, 3] with cursor 0 remove depths 3 and 2,
            // leaving cursor 0.
            curDepth = ((SequenceStep) ((List) mainSteps.get(mainIndex)).get(0)).depth;

            // 先移除更深层的
            for (int j = mainSteps.size() - 1; j >= 0; j--) {
                List tlist = (List) mainSteps.get(j);
                SequenceStep step = (SequenceStep) tlist.get(0);
                if (step.depth > curDepth) {
                    mainSteps.remove(j);
                } else {
                    break;
                }
            }

            // 再从末尾倒序移除更深层的主体组记录
            for (int i = stepGroups.size() - 1; i >= 0; i--) {
                List stepGroup = (List) stepGroups.get(i);
                SequenceStep step = (SequenceStep) stepGroup.get(0);
                // Sub groups are skipped; main groups deeper than curDepth are removed from the
                // end until a main group at or above curDepth.
                if (step.ownerId.length() != 0) {
                    if (step.depth > curDepth) {
                        stepGroups.remove(i);
                        jsonEvents.remove(i);
                    } else {
                        break;
                    }
                }
            }
            mainIndex = mainSteps.size() - 1;
            return;
        } else {
            // 副步骤
            if (subIndex == subSteps.size() - 1) {
                // 索引在尾部，不做任何处理
                return;
            }

            int curDepth;
            // Mirror of the main branch for the sub list, removing only groups with an empty
            // ownerId.
            if (subIndex == -1) {
                // 表示副步骤已step back到初始状态，将副步骤数据也清空
                subSteps.clear();
                curDepth = stepGroups.size() - 1;
                for (int i = curDepth; i >= 0; i--) {
                    List lists = (List) stepGroups.get(i);
                    SequenceStep step = (SequenceStep) lists.get(0);
                    if (step.ownerId.length() == 0) {
                        stepGroups.remove(i);
                        jsonEvents.remove(i);
                    }
                }
                return;
            }
            curDepth = ((SequenceStep) ((List) subSteps.get(subIndex)).get(0)).depth;
            // 再把更深层的截取掉
            for (int j = subSteps.size() - 1; j >= 0; j--) {
                List tlist = (List) subSteps.get(j);
                SequenceStep step = (SequenceStep) tlist.get(0);
                if (step.depth > curDepth) {
                    subSteps.remove(j);
                } else {
                    break;
                }
            }

            // 再从末尾倒序移除更深层的副步骤组记录
            for (int i = stepGroups.size() - 1; i >= 0; i--) {
                List stepGroup = (List) stepGroups.get(i);
                SequenceStep step = (SequenceStep) stepGroup.get(0);
                if (step.ownerId.length() > 0) {
                    continue;
                } else if (step.depth > curDepth) {
                    stepGroups.remove(i);
                    jsonEvents.remove(i);
                } else {
                    break;
                }
            }
            subIndex = subSteps.size() - 1;
            return;
        }
    }


    /**
     * 获取所有的step group集合
     */
    public List getStepGroups() {
        return this.stepGroups;
    }

    public List getJsonEvents() {
        return this.jsonEvents;
    }

    public int getMainIndex() {
        return this.mainIndex;
    }

    public List getMainSteps() {
        return this.mainSteps;
    }

    public int getSubIndex() {
        return this.subIndex;
    }

    public List getSubSteps() {
        return this.subSteps;
    }

    /**
     * 记录一个动作事件，并附上距上一个事件的时间间隔
     *
     * @param action 动作
     * @param value  值
     * @param uid    用户ID
     * @param seqNo  序号
     * @throws JSONException
     */
    public void recordEvent(String action, String value, String uid, int seqNo) throws JSONException {
        int interval;
        // The first event, with lastTimestamp still 0, gets interval 0; later ones get the
        // milliseconds since the previous event from elapsedRealtime, cast to int.
        if (this.lastTimestamp == 0L) {
            this.lastTimestamp = SystemClock.elapsedRealtime();
            interval = 0;
        } else {
            long now = SystemClock.elapsedRealtime();
            interval = (int) (now - this.lastTimestamp);
            this.lastTimestamp = now;
        }

        JSONObject json = buildEventJson(action, value, uid, seqNo, interval);

        this.jsonEvents.add(json);
    }

    public void addStepGroup(List steps) {
        this.stepGroups.add(steps);
        // The first step decides the list. The cursor is incremented rather than set to the end,
        // so it lands on the new group only if it was already on the last one, which
        // truncateAfterCurrent ensures.
        if (((SequenceStep) steps.get(0)).ownerId.length() > 0) {
            // 主体Group
            this.mainSteps.add(steps);
            this.mainIndex++;
        } else {
            this.subSteps.add(steps);
            this.subIndex++;
        }
    }


    /**
     * redo一步
     *
     * @param ownerId 非空时前进主体组索引
     * @param depth   副步骤需匹配的层级
     * @return 是否前进
     */
    public boolean advanceSub(String ownerId, int depth) {
        // A non-empty ownerId advances the main cursor unconditionally; a sub step advances only
        // when the next sub group has the given depth.
        if (ownerId.length() > 0) {
            mainIndex++;
            return true;
        }

        if (subIndex == this.subSteps.size() - 1) {
            return false;
        } else {
            SequenceStep nextStep = (SequenceStep) ((List) this.subSteps.get(subIndex + 1)).get(0);
            if (nextStep.depth == depth) {
                subIndex++;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 保存当前索引及以前的步骤对应的事件到指定文件中；遇到divider时丢弃其之前已收集的事件
     *
     * @param saveFile 目标文件
     */

    public void saveToFile(File saveFile) {
        int maxMainDepth = -1;
        int maxSubDepth = -1;
        // A cursor of -1 leaves its maximum depth at -1, so no group of that side with depth 0 or
        // more is saved.
        if (this.mainIndex >= 0) {
            SequenceStep maxMainStep = (SequenceStep) ((List) this.mainSteps.get(this.mainIndex)).get(0);
            maxMainDepth = maxMainStep.depth;
        }
        if (this.subIndex >= 0) {
            SequenceStep maxSubStep = (SequenceStep) ((List) this.subSteps.get(this.subIndex)).get(0);
            maxSubDepth = maxSubStep.depth;
        }

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < this.stepGroups.size(); i++) {
            SequenceStep firstStep = (SequenceStep) ((List) this.stepGroups.get(i)).get(0);
            // Keeps main groups no deeper than the current main group and sub groups no deeper
            // than the current sub group.
            if ((firstStep.ownerId.length() <= 0 || firstStep.depth <= maxMainDepth) && (firstStep.ownerId.length() != 0 || firstStep.depth <= maxSubDepth)) {
                // A divider discards what was collected, so only events after the last kept
                // divider are written: events A, divider, B save as [B].
                if (firstStep.kind == 7) {
                    // 当前步骤是divider，清空之前保存的所有
                    jsonArray = new JSONArray();
                } else {
                    jsonArray.put(this.jsonEvents.get(i));
                }
            }
        }

        try (FileOutputStream fos = new FileOutputStream(saveFile)) {
            // getBytes uses the platform default charset; any failure, including opening the file,
            // becomes an ErrorCodeException with the cause's message.
            fos.write(jsonArray.toString().getBytes());
            fos.flush();
        } catch (Exception e) {
            throw new ErrorCodeException("saveToFile fail:" + e.getMessage());
        }

    }


    public void restoreFrom(DoodleDelegateData snapshot) {
        // Takes the lists returned by the snapshot's getters as its own; the main cursor comes
        // from getCurrentIndex and the sub cursor from getMaxIndex.
        this.jsonEvents = snapshot.getJsonList();
        this.stepGroups = snapshot.getDataList();
        this.mainSteps = snapshot.getMyDataList();
        this.subSteps = snapshot.getPeerDataList();
        this.mainIndex = snapshot.getCurrentIndex();
        this.subIndex = snapshot.getMaxIndex();
    }

    /**
     * undo一步
     */
    public boolean retreat(String ownerId, int depth) {
        // Mirror of advanceSub: a main step always moves back, a sub step only when the current
        // sub group has the given depth.
        if (ownerId.length() > 0) {
            this.mainIndex--;
            return true;
        }

        if (subIndex == -1) {
            return false;
        }
        SequenceStep curSub = (SequenceStep) ((List) this.subSteps.get(subIndex)).get(0);
        if (curSub.depth == depth) {
            subIndex--;
            return true;
        } else {
            return false;
        }

    }

    /**
     * One event object with keys action, value, uid, seqNo and interval.
     */
    public static JSONObject buildEventJson(String action, String value, String uid, int seqNo, int interval) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", action);
        json.put("value", value);
        json.put("uid", uid);
        json.put("seqNo", seqNo);
        json.put("interval", interval);
        return json;
    }
}
