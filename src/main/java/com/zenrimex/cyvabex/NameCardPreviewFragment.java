/*
 * Dialog-styled preview of a name card: it shows the sender's avatar and name on a background
 * chosen from the sender's uid, under a title built from the recipient's name. Both persons are
 * read from the arguments in onCreate and drawn in onViewCreated, so the arguments must hold
 * "from" and "to" before the view is built. Confirm returns both persons with RESULT_OK, and back
 * defers to the activity's back handling.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.base.BaseTrackFragment;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;

import java.util.regex.Pattern;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.util2.ViewExtKt;

/**
 * The type Name card preview fragment.
 */
@Deprecated
public class NameCardPreviewFragment extends BaseTrackFragment {

    // The background is picked by the last character of the id
    public static final Pattern ABCD_PATTERN = Pattern.compile("[abcd12]");
    public static final Pattern EFGH_PATTERN = Pattern.compile("[efgh34]");
    public static final Pattern IJKL_PATTERN = Pattern.compile("[ijkl56]");
    public static final Pattern MNOP_PATTERN = Pattern.compile("[mnop78]");
    /**
     * Patterns are tried in declaration order, so '0', which is listed in both of the last two
     * classes, selects the Qrstu background.
     */
    public static final Pattern QRSTU0_PATTERN = Pattern.compile("[qrstu0]");
    public static final Pattern VWXYZ0_PATTERN = Pattern.compile("[vwxyz0]");

    /**
     * Set by readArguments from the "from" and "to" keys. initViews dereferences both, so a
     * missing key fails when the view is created.
     */
    public Person fromPerson;
    public Person toPerson;

    /**
     * The Avatar view.
     */
    public AvatarView avatarView;
    /**
     * The Name view.
     */
    public JTNameTextView nameView;
    /**
     * The Confirm button.
     */
    public TextView confirmButton;
    /**
     * The Back button.
     */
    public TextView backButton;
    /**
     * The Title text.
     */
    public TextView titleText;
    /**
     * The Background layout.
     */
    public LinearLayout backgroundLayout;

    @Override
    public int getLayoutId() {
        return LayoutIds.nameCardPreviewLayout;
    }

    @Override
    public String getTrackFrom() {
        return "nameCardPreview";
    }

    @Override
    public boolean isDialogTheme() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(requireArguments());
    }

    public final void readArguments(Bundle bundle) {
        fromPerson = bundle.getParcelable("from");
        toPerson = bundle.getParcelable("to");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public final void initViews() {
        titleText = requireView().findViewById(ViewIds.previewTitle);
        backgroundLayout = requireView().findViewById(ViewIds.previewBackground);
        avatarView = requireView().findViewById(ViewIds.previewAvatar);
        nameView = requireView().findViewById(ViewIds.previewName);
        confirmButton = requireView().findViewById(ViewIds.previewConfirm);
        backButton = requireView().findViewById(ViewIds.previewBack);
        ViewExtKt.applyButtonStyle(confirmButton);

        // The background follows the sender's uid, not the displayed name.
        backgroundLayout.setBackground(ContextCompat.getDrawable(requireContext(), getBackgroundForName(fromPerson.getUid())));

        avatarView.setPerson(fromPerson);
        nameView.setText(fromPerson.getName());
        nameView.setStatusObject(fromPerson);
        titleText.setText(getString(StringIds.nameCardPreviewTitle, toPerson.getName()));

        backButton.setOnClickListener(this::goBack);
        confirmButton.setOnClickListener(this::confirm);
    }

    private void goBack(View v) {
        requireActivity().onBackPressed();
    }

    private void confirm(View v) {
        finishWithResult();
    }

    /**
     * Only the last character counts, and matching is case-sensitive. Uppercase letters, '9', any
     * other unlisted character, and an empty or null id all fall back to the Abcd background. For
     * example, "bob7" ends in '7', which first matches MNOP_PATTERN and gives nameCardBgMnop.
     */
    public static int getBackgroundForName(String username) {
        if (TextUtils.isEmpty(username)) {
            return ResourceIds.nameCardBgAbcd;
        }

        String lastChar = username.substring(username.length() - 1);

        if (ABCD_PATTERN.matcher(lastChar).matches()) {
            return ResourceIds.nameCardBgAbcd;
        } else if (EFGH_PATTERN.matcher(lastChar).matches()) {
            return ResourceIds.nameCardBgEfgh;
        } else if (IJKL_PATTERN.matcher(lastChar).matches()) {
            return ResourceIds.nameCardBgIjkl;
        } else if (MNOP_PATTERN.matcher(lastChar).matches()) {
            return ResourceIds.nameCardBgMnop;
        } else if (QRSTU0_PATTERN.matcher(lastChar).matches()) {
            return ResourceIds.nameCardBgQrstu;
        } else if (VWXYZ0_PATTERN.matcher(lastChar).matches()) {
            return ResourceIds.nameCardBgVwxyz;
        }
        return ResourceIds.nameCardBgAbcd;
    }

    /**
     * Returns both persons as extras under the same keys the arguments use, then finishes.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("from", fromPerson);
        intent.putExtra("to", toPerson);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * New instance name card preview fragment.
     *
     * @param args the args
     * @return the name card preview fragment
     */
    public static NameCardPreviewFragment newInstance(Bundle args) {
        NameCardPreviewFragment fragment = new NameCardPreviewFragment();
        // The arguments are copied into a new Bundle, so later puts or removes on the caller's
        // bundle don't change the fragment's arguments.
        Bundle bundle = new Bundle(args);
        fragment.setArguments(bundle);
        return fragment;
    }



}
