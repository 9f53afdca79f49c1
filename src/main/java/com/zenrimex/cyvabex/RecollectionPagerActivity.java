package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.cyvabex.base.BaseActivity;

import app.res.ResourceIds2;
import app.res.ViewIds;

/**
 * Hosts the recollection pager: the items of one recollection (by uri), opened at an index.
 */
public class RecollectionPagerActivity extends BaseActivity {

    public static void start(Context context, String recollectionUri, int index) {
        Intent intent = new Intent(context, RecollectionPagerActivity.class);
        intent.putExtra("uri", recollectionUri);
        intent.putExtra("index", index);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);
        // After recreation the fragment manager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            Bundle args = RecollectionPagerFragment.createArguments(getIntent().getStringExtra("uri"),
                    getIntent().getIntExtra("index", 0));
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ViewIds.fragmentContainer, RecollectionPagerFragment.newInstance(args))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.layoutActivityFragment;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public String getLogTag() {
        return "RecollectionPagerActivity";
    }

    @Override
    public String getTrackFrom() {
        return "recollections";
    }
}
