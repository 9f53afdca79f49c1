package com.zenrimex.cyvabex.im;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.bean.ImMoreBean;
import com.zenrimex.cyvabex.calllog.CallLog;

import java.util.Arrays;

import account.EventBus;
import app.mention.MentionEditor;
import message.InputTextChangedEvent;
import panel.InputPanelController;

/**
 * The chat screen's input panel: the text field, the message it replies to and the open state of
 * the extra panel. Each text change is posted as an InputTextChangedEvent.
 */
public class BottomActionPanel extends LinearLayout implements MentionEditor {

    /** What the chat screen is told by the panel. */
    public interface PanelListener {
        boolean onPanelActionClick(View v);

        void onBottomPanelVisibilityChanged(View v, boolean isVisible);
    }

    /** The panel's buttons: each click goes to the screen's onPanelActionClick. */
    private static final int[] ACTION_IDS = {R.id.action_photo, R.id.action_camera, R.id.action_voice, R.id.action_doodle, R.id.action_expression, R.id.action_more, R.id.action_send};
    private static final int[] ACTION_TITLES = {R.string.photo, R.string.camera, R.string.voice, R.string.chat_action_doodle, R.string.chat_action_expression, R.string.more, R.string.chat_action_send};

    private final TextView replyView;
    private final EditText editText;
    /** The more panel: one item per more type that the screen's onMoreItemSelected takes. */
    private final RecyclerView moreList;
    /** The expression panel (emoji, stickers, GIFs), shown and hidden through the screen's controller. */
    private View expressionPanel;
    private InputPanelController panelController;
    private CallLog replyCallLog;
    private TextWatcher atTextWatcher;
    private boolean panelOpen;
    private PanelListener panelListener;

    public BottomActionPanel(Context context) {
        this(context, null);
    }

    public BottomActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        replyView = new TextView(context);
        replyView.setVisibility(GONE);
        addView(replyView);
        editText = new EditText(context);
        // The layout may give the field's hint (android:hint).
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(a.getText(0));
        a.recycle();
        addView(editText);
        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        for (int i = 0; i < ACTION_IDS.length; i++) {
            TextView action = new TextView(context);
            action.setId(ACTION_IDS[i]);
            action.setText(ACTION_TITLES[i]);
            action.setPadding(24, 16, 24, 16);
            action.setOnClickListener(this::onActionClick);
            actions.addView(action);
        }
        addView(actions);
        moreList = new RecyclerView(context);
        moreList.setId(R.id.more);
        moreList.setLayoutManager(new GridLayoutManager(context, 4));
        ImMoreInfoAdapter moreAdapter = new ImMoreInfoAdapter(Arrays.asList(
                new ImMoreBean("conf_discover", context.getString(R.string.im_more_conf_discover)),
                new ImMoreBean("conf_scheduled", context.getString(R.string.im_more_conf_scheduled)),
                new ImMoreBean("name_card", context.getString(R.string.send_name_card)),
                new ImMoreBean("location", context.getString(R.string.location))));
        moreAdapter.setOnItemClickListener((adapter, view, position) -> onMoreItemClick(moreAdapter.getItem(position)));
        moreList.setAdapter(moreAdapter);
        moreList.setVisibility(GONE);
        addView(moreList);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EventBus.INSTANCE.post(new InputTextChangedEvent(s.toString()));
            }
        });
    }

    private void onActionClick(View v) {
        // An action that the screen leaves (returns false) is the panel's own: more opens the more panel,
        // expression the expression panel.
        if (panelListener == null || !isEnabled() || panelListener.onPanelActionClick(v)) {
            return;
        }
        if (v.getId() == R.id.action_expression && expressionPanel != null) {
            if (isExpressionShown()) {
                closePanel(false);
            } else {
                closePanel(true);
                panelController.show(expressionPanel);
                panelListener.onBottomPanelVisibilityChanged(this, true);
            }
        } else if (v.getId() == R.id.action_more) {
            if (panelOpen) {
                closePanel(false);
            } else {
                closePanel(false);
                panelOpen = true;
                moreList.setVisibility(VISIBLE);
                panelListener.onBottomPanelVisibilityChanged(this, true);
            }
        }
    }

    private void onMoreItemClick(ImMoreBean item) {
        closePanel(false);
        if (panelListener instanceof InputPanelController.Callback) {
            ((InputPanelController.Callback) panelListener).onMoreItemSelected(item.getMoreType());
        }
    }

    public void setPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    /** The expression panel goes under the more panel; the action shows it through the controller. */
    public void setExpressionPanel(View panel, InputPanelController controller) {
        expressionPanel = panel;
        panelController = controller;
        addView(panel);
    }

    private boolean isExpressionShown() {
        return panelController != null && panelController.isShowing();
    }

    public EditText getEditText() {
        return editText;
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public void setInputText(String text) {
        editText.setText(text);
    }

    public void setInputSelection(int index) {
        editText.setSelection(index);
    }

    public void clearInput() {
        editText.setText("");
    }

    public CallLog getReplyCallLog() {
        return replyCallLog;
    }

    public void showReply(CharSequence content, CallLog log) {
        replyCallLog = log;
        replyView.setText(content);
        replyView.setVisibility(VISIBLE);
    }

    public void clearReplyCallLog() {
        replyCallLog = null;
        replyView.setText(null);
        replyView.setVisibility(GONE);
    }

    public void hideReply() {
        clearReplyCallLog();
    }

    public void clearReply() {
        clearReplyCallLog();
    }

    public void setAtTextWatcher(TextWatcher watcher) {
        if (atTextWatcher != null) editText.removeTextChangedListener(atTextWatcher);
        atTextWatcher = watcher;
        if (watcher != null) editText.addTextChangedListener(watcher);
    }

    public void showKeyboard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, 0);
    }

    /** Closes the extra panel; with hideKeyboard the soft keyboard goes too. */
    public void closePanel(boolean hideKeyboard) {
        if (panelOpen) {
            panelOpen = false;
            moreList.setVisibility(GONE);
            if (panelListener != null) panelListener.onBottomPanelVisibilityChanged(this, false);
        }
        if (isExpressionShown()) {
            panelController.hide();
            if (panelListener != null) panelListener.onBottomPanelVisibilityChanged(this, false);
        }
        if (hideKeyboard) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** Back closes an open extra panel first: true when it did. */
    public boolean handleBackPressed(boolean hideKeyboard) {
        if (!panelOpen && !isExpressionShown()) return false;
        closePanel(hideKeyboard);
        return true;
    }

    public void clearInputFocus() {
        editText.clearFocus();
    }

    /** Folds the extra panel away, leaving the keyboard as it is. */
    public void collapse() {
        closePanel(false);
    }

    public void setPanelEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /** A disabled panel takes no input; showDisabled(true) shows it greyed out. */
    public void showDisabled(boolean disabled) {
        setEnabled(!disabled);
        setAlpha(disabled ? 0.5f : 1f);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    @Override
    public void removeRange(int start, int length) {
        editText.getText().delete(start, start + length);
    }

    @Override
    public void insertText(String text, int cursor, int length) {
        editText.getText().insert(cursor, text);
        editText.setSelection(Math.min(cursor + length, editText.length()));
    }
}
