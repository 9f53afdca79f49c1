package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.cyvabex.base.BaseActivity;

import app.res.R;
import app.res.ResourceIds2;
import app.res.ViewIds;

/**
 * Hosts the recollection list: all groups when started without a recollection, else the one
 * recollection's items. The fragment sets the title while it is hosted here.
 */
public class RecollectionListActivity extends BaseActivity {

    public static void start(Context context) {
        start(context, null, null);
    }

    public static void start(Context context, String recollectionUri, String defaultName) {
        Intent intent = new Intent(context, RecollectionListActivity.class);
        intent.putExtra("uri", recollectionUri);
        intent.putExtra("default_name", defaultName);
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
            String uri = getIntent().getStringExtra("uri");
            Bundle args = uri == null ? null
                    : RecollectionListFragment.createArguments(uri, getIntent().getStringExtra("default_name"));
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ViewIds.fragmentContainer, RecollectionListFragment.newInstance(args))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.layoutActivityFragment;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.settings_recollection);
    }

    @Override
    public String getLogTag() {
        return "RecollectionListActivity";
    }

    @Override
    public String getTrackFrom() {
        return "recollections";
    }
}
