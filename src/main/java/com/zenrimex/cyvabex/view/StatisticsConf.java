/*
 * A half-transparent overlay panel that shows conference statistics under four tabs (participants,
 * config, network and transport), parsed from a JSON string returned by the ConfEngine's
 * getName(). show() makes the panel visible, gathers participant display names, renders the
 * participants tab and schedules run() on the handler. run() then posts a message carrying
 * currentTab once a second, and StatHandler reloads that tab's text through loadStatistics. A tab
 * click switches currentTab and re-renders at once, while hide(), or a tap on the text area,
 * removes the pending callback and ends the refresh loop. The tab numbers 1 to 4 are shared by
 * currentTab, the message codes and the tab argument of loadStatistics.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewKt;

import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;

import app.conference2.ConfEngine;
import app.conference2.MemberInfo;
import app.group2.MemberExtensionsKt;
import app.group2.ServerGroupQueries;
import app.message.MainRealmHolder;
import app.res.StringIds;
import app.util2.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsConf extends FrameLayout implements View.OnClickListener, Runnable {
    public LinearLayout container;
    public TextView statisticsView;
    public TextView participantsTab;
    public TextView configTab;
    public TextView networkTab;
    public TextView transportTab;

    public ConfEngine session;
    /**
     * Maps a participant uid to its display name. It is a raw Map holding whatever map
     * mergeParticipantNames first receives, and it stays null until show() runs.
     */
    public Map participantNames;
    public String conferenceId;
    public Handler handler;

    /**
     * True between show() and hide(). run() reschedules itself only while this is set.
     */
    public boolean running;

    /**
     * These keys serve both as tab labels and as the top-level JSON field names that
     * loadStatistics reads.
     */
    public final String keyParticipants = "Participants";
    public final String keyConfig = "Config";
    public final String keyNetwork = "Network";
    public final String keyTransport = "Transport";

    /**
     * Both colors are half-transparent grays. The active tab is painted with the lighter
     * unselectedColor (0xcc), and the other tabs with the darker selectedColor (0x99), which is
     * also the tab strip background.
     */
    public static final int selectedColor = Color.argb(128, 0x99, 0x99, 0x99);
    public static final int unselectedColor = Color.argb(128, 0xcc, 0xcc, 0xcc);

    /**
     * The tab whose text the refresh loop reloads: 1 participants, 2 config, 3 network, 4
     * transport. These values match StatHandler's message codes and the tab argument of
     * loadStatistics.
     */
    public int currentTab = 1;

    /**
     * Built with the no-argument Handler constructor, so it delivers messages on the Looper of the
     * thread that constructs the view, which is where statisticsView gets updated.
     */
    public static class StatHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            StatisticsConf statisticsConf = (StatisticsConf) msg.obj;
            String info = null;
            switch (msg.what) {
                case 1:
                    info = statisticsConf.getParticipantsStat();
                    break;
                case 2:
                    info = statisticsConf.getConfigStat();
                    break;
                case 3:
                    info = statisticsConf.getNetworkStat();
                    break;
                case 4:
                    info = statisticsConf.getTransportStat();
                    break;
                // An unknown code leaves the text as it is.
                default:
                    return;
            }
            statisticsConf.setStatisticsText(info);
        }
    }

    public StatisticsConf(Context context, ConfEngine session, String conferenceId) {
        super(context);

        this.session = session;
        this.conferenceId = conferenceId;

        handler = new StatHandler();

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0x80FFFFFF);

        float density = getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM);
        // Dp values are turned into pixels with +0.5 rounding. At density 2.0 the 23dp top margin
        // gives 46.5, which truncates to 46px.
        containerParams.topMargin = (int) (23.0f * density + 0.5f);

        participantsTab = new TextView(context);
        participantsTab.setBackgroundColor(selectedColor);
        participantsTab.setGravity(Gravity.CENTER);
        participantsTab.setText(keyParticipants);
        participantsTab.setTextColor(0xFF000000);
        participantsTab.setTextSize(16);

        configTab = new TextView(context);
        configTab.setBackgroundColor(selectedColor);
        configTab.setGravity(Gravity.CENTER);
        configTab.setText(keyConfig);
        configTab.setTextColor(0xFF000000);
        configTab.setTextSize(16);

        networkTab = new TextView(context);
        networkTab.setBackgroundColor(selectedColor);
        networkTab.setGravity(Gravity.CENTER);
        networkTab.setText(keyNetwork);
        networkTab.setTextColor(0xFF000000);
        networkTab.setTextSize(16);

        transportTab = new TextView(context);
        transportTab.setBackgroundColor(selectedColor);
        transportTab.setGravity(Gravity.CENTER);
        transportTab.setText(keyTransport);
        transportTab.setTextColor(0xFF000000);
        transportTab.setTextSize(16);

        LinearLayout tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setBackgroundColor(selectedColor);
        // Width 0 with weight 1 splits the strip into four equal tabs, and the same params object
        // is shared by all four addView calls. At density 3.0 the 30dp height becomes 90px.
        LinearLayout.LayoutParams tabViewParams = new LinearLayout.LayoutParams(0, (int) (30 * density + 0.5));
        tabViewParams.weight = 1.0f;
        tabLayout.addView(participantsTab, tabViewParams);
        tabLayout.addView(configTab, tabViewParams);
        tabLayout.addView(networkTab, tabViewParams);
        tabLayout.addView(transportTab, tabViewParams);
        container.addView(tabLayout, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        statisticsView = new TextView(context);
        statisticsView.setTextColor(0xFF000000);
        statisticsView.setTextSize(14.0f);
        statisticsView.setTypeface(Typeface.MONOSPACE);

        ScrollView view = new ScrollView(context);
        ViewKt.setPadding(view, (int) (density * 5 + 0.5));
        view.addView(statisticsView);
        container.addView(view, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        addView(container, containerParams);

        // Fill viewport stretches the text view to the scroll area's height, so a tap below short
        // text still lands on statisticsView and hides the panel.
        view.setFillViewport(true);
        // statisticsView is a click target too, because onClick treats any view that is not a tab
        // as a request to hide.
        statisticsView.setOnClickListener(this);
        participantsTab.setOnClickListener(this);
        configTab.setOnClickListener(this);
        networkTab.setOnClickListener(this);
        transportTab.setOnClickListener(this);
        tabLayout.setSoundEffectsEnabled(false);
        view.setSoundEffectsEnabled(false);
        container.setSoundEffectsEnabled(false);
        statisticsView.setSoundEffectsEnabled(false);
        participantsTab.setSoundEffectsEnabled(false);
        configTab.setSoundEffectsEnabled(false);
        networkTab.setSoundEffectsEnabled(false);
        transportTab.setSoundEffectsEnabled(false);
        // emptyText is static, so each new instance overwrites it with the string from its own
        // context. It is shown whenever a tab yields no text.
        emptyText = context.getResources().getString(StringIds.statistics_empty);
    }

    public void show() {
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(VISIBLE);
        }
        // Names are gathered before the first render because the participants tab looks up each
        // uid in participantNames.
        mergeParticipantNames(getParticipantName());
        if (handler != null) {
            // The first refresh fires one second after show(), while the immediate render comes
            // from showParticipants().
            handler.postDelayed(this, 1000);
        }
        // Every show() starts on the participants tab, whatever tab was active before.
        showParticipants();
        running = true;
    }

    public void hide() {
        if (container.getVisibility() != View.GONE) {
            container.setVisibility(GONE);
        }
        if (handler != null) {
            // Removing the queued run() stops the once-a-second loop.
            handler.removeCallbacks(this);
        }
        running = false;
    }

    public boolean isShowing() {
        return running;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(participantsTab)) {
            showParticipants();
        } else if (view.equals(this.configTab)) {
            showConfig();
        } else if (view.equals(this.networkTab)) {
            showNetwork();
        } else if (view.equals(this.transportTab)) {
            showTransport();
        } else {
            // Reached for taps on statisticsView, the only other view with this listener.
            hide();
        }
    }

    /**
     * Each show method renders its tab's text at once, repaints all four tab backgrounds so that
     * only one carries the active color, and records the tab for the refresh loop.
     */
    public final void showParticipants() {
        statisticsView.setText(getParticipantsStat());
        participantsTab.setBackgroundColor(unselectedColor);
        networkTab.setBackgroundColor(selectedColor);
        transportTab.setBackgroundColor(selectedColor);
        configTab.setBackgroundColor(selectedColor);
        currentTab = 1;
    }

    public final void showConfig() {
        statisticsView.setText(getConfigStat());
        participantsTab.setBackgroundColor(selectedColor);
        networkTab.setBackgroundColor(selectedColor);
        transportTab.setBackgroundColor(selectedColor);
        configTab.setBackgroundColor(unselectedColor);
        currentTab = 2;
    }

    public final void showNetwork() {
        statisticsView.setText(getNetworkStat());
        participantsTab.setBackgroundColor(selectedColor);
        networkTab.setBackgroundColor(unselectedColor);
        transportTab.setBackgroundColor(selectedColor);
        configTab.setBackgroundColor(selectedColor);
        currentTab = 3;
    }

    public final void showTransport() {
        statisticsView.setText(getTransportStat());
        participantsTab.setBackgroundColor(selectedColor);
        networkTab.setBackgroundColor(selectedColor);
        transportTab.setBackgroundColor(unselectedColor);
        configTab.setBackgroundColor(selectedColor);
        currentTab = 4;
    }

    private void setStatisticsText(String info) {
        statisticsView.setText(info);
    }

    /**
     * On the first call the given map itself is adopted, not copied. Later calls copy each entry
     * in, so a uid already present takes the newer name.
     */
    public void mergeParticipantNames(Map participantNames) {
        if (this.participantNames == null) {
            this.participantNames = participantNames;
        } else {
            Set<String> set = participantNames.keySet();
            for (String key : set) {
                this.participantNames.put(key, participantNames.get(key));
            }
        }
    }

    public static String emptyText;

    /**
     * The four getters differ only in the tab number. A null or empty result, including one from a
     * parse failure, is replaced by emptyText.
     */
    private String getConfigStat() {
        String str = loadStatistics(2);
        if (TextUtils.isEmpty(str)) {
            str = emptyText;
        }
        return str;
    }

    private String getNetworkStat() {
        String str = loadStatistics(3);
        if (TextUtils.isEmpty(str)) {
            str = emptyText;
        }
        return str;
    }

    private String getTransportStat() {
        String str = loadStatistics(4);
        if (TextUtils.isEmpty(str)) {
            str = emptyText;
        }
        return str;
    }

    private String getParticipantsStat() {
        String str = loadStatistics(1);
        if (TextUtils.isEmpty(str)) {
            str = emptyText;
        }
        return str;
    }

    /**
     * Builds a uid-to-display-name map from the members iterated out of getOwner() on the server
     * group whose id is conferenceId.
     */
    private Map<String, String> getParticipantName() {
        Map<String, String> participantNames = new HashMap<>();

        ServerGroup serverGroup = ServerGroupQueries.Companion.findServerGroup(MainRealmHolder.obtainMainRealm(), conferenceId);
        if (serverGroup != null) {
            for (ServerMember member : (Iterable<ServerMember>) serverGroup.getOwner()) {
                participantNames.put(member.getUid(), MemberExtensionsKt.getMemberDisplayName(member));
            }
        }

        // Fall back to the members known to the conference session
        if (participantNames.isEmpty()) {
            List<MemberInfo> memberInfoList = session.getSession().getMembers();
            for (MemberInfo memberInfo : memberInfoList) {
                participantNames.put(memberInfo.getUserIdentity(), memberInfo.getName());
            }
        }

        return participantNames;
    }

    /**
     * Parses the string from session.getName() as JSON on every call and returns one tab's text.
     * It returns null when the session or the string is missing, when the tab number is outside 1
     * to 4, or when parsing fails.
     */
    public final String loadStatistics(int tab) {
        String jsonStr = session != null ? session.getName() : null;
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            switch (tab) {
                case 1:
                    StringBuilder participantsBuilder = new StringBuilder();
                    // Each array element is read as an object whose first key is a participant uid
                    // and whose value is that participant's statistics text, and only the first
                    // key is used. For [{"a":"x"},{"b":"y"}] the result is "DisplayName: " plus
                    // a's name, a newline, x, a dashed separator line, then the same for b.
                    JSONArray participants = jsonObject.optJSONArray(keyParticipants);
                    if (participants != null) {
                        for (int i = 0; i < participants.length(); i++) {
                            JSONObject participant = (JSONObject) participants.get(i);
                            Iterator iterator = participant.keys();
                            String identifier = (String) iterator.next();
                            participantsBuilder.append("DisplayName: ");
                            // A uid that is not in participantNames yields null, which
                            // StringBuilder appends as the text "null".
                            participantsBuilder.append((String) participantNames.get(identifier));
                            participantsBuilder.append("\n");
                            participantsBuilder.append((String) participant.opt(identifier));
                            // The separator goes only between entries, not after the last one.
                            if (i < participants.length() - 1) {
                                participantsBuilder.append("\n");
                                participantsBuilder.append("---------------------");
                                participantsBuilder.append("\n");
                            }
                        }
                    }
                    return participantsBuilder.toString();
                case 2:
                    // Config, network and transport are read as ready-made strings, and opt
                    // returns null for a missing key.
                    return (String) jsonObject.opt(keyConfig);
                case 3:
                    return (String) jsonObject.opt(keyNetwork);
                case 4:
                    return (String) jsonObject.opt(keyTransport);
                default:
                    break;
            }
        } catch (JSONException e) {
            // The exception ends here after logging, so the caller receives null and shows
            // emptyText.
            LogUtil.debug("StatisticsConf", "parse json failed, jsonStr:" + jsonStr + ", error:" + e.getMessage());
        }
        return null;
    }

    // Refreshes the current tab once a second while shown
    @Override
    public void run() {
        // The message carries this view and whichever tab is active now, so a tab switch between
        // ticks is picked up by the next tick.
        Message msg = new Message();
        msg.what = currentTab;
        msg.obj = this;
        handler.sendMessage(msg);
        // After hide() clears running, this tick still refreshes once but schedules no further
        // tick.
        if (isShowing()) {
            handler.postDelayed(this, 1000);
        }
    }
}
