/*
 * A base bottom-sheet confirm dialog that, on creation, reads the "conf_info" parcelable argument
 * and keeps in conf the ConfManager instance with the same id, falling back to the parcelled copy
 * when the manager has no match.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;

import app.dialog.BaseConfirmDialogFragment;
import app.group.ConfManager;

import java.util.Objects;

public abstract class BaseConfInfoFragment extends BaseConfirmDialogFragment {

    public ConfInfo conf;

    @Override
    public boolean isBottomSheet() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfInfo confInfo = requireArguments().getParcelable("conf_info");
        // A missing argument fails here with a NullPointerException, before conf is used by any
        // subclass.
        Objects.requireNonNull(confInfo);
        this.conf = ConfManager.getInstance().findConfById(confInfo.getId());
        if (this.conf == null) this.conf = confInfo;
    }
}
