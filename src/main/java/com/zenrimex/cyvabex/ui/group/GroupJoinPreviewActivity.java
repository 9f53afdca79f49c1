/*
 * Dialog-style activity that hosts a single GroupJoinFragment built from the call log passed in
 * its intent. It ignores back presses while the fragment's join request is in progress.
 */
package com.zenrimex.cyvabex.ui.group;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.base.BaseDialogActivity;
import com.zenrimex.cyvabex.calllog.CallLog;

import app.res.ViewIds;

/**
 * 群邀请和组织邀请的包装Activity
 */
public class GroupJoinPreviewActivity extends BaseDialogActivity {

    /**
     * The extra key must match the one createContentFragment reads.
     */
    public static void start(Context context, CallLog callLog) {
        Intent intent = new Intent();
        intent.setClass(context, GroupJoinPreviewActivity.class);
        intent.putExtra("key_group_join_call_log", callLog);
        context.startActivity(intent);
    }

    @Override
    public String getLogTag() {
        return "GroupJoinPreviewActivity";
    }

    @Override
    public void onBackPressed() {
        // Casts whatever sits in the fragment container to GroupJoinFragment. If no fragment is
        // present yet, back proceeds normally.
        GroupJoinFragment groupJoinFragment = (GroupJoinFragment) getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        if (groupJoinFragment != null && groupJoinFragment.isProcessing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public Fragment createContentFragment() {
        // Passes the call log straight from the intent into the fragment's arguments.
        return GroupJoinFragment.newInstance((CallLog) getIntent().getParcelableExtra("key_group_join_call_log"));
    }

    @Override
    public String getTrackFrom() {
        return "groupJoinPreview";
    }
}
