/*
 * Shows details of the conference held in conf: the chairman's display name, the subject, the name
 * and the formatted conference number. Rows with an empty value are hidden. Conferences with a
 * special UID get a voice or video call title, and their number row and info icon are hidden. The
 * info icon opens a notice that explains the conference number and offers copy text for it. Every
 * other click, on the close button or outside the content, dismisses the dialog.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;

import app.callui.util.PhoneNumberFormat;
import app.config3.Description;
import app.config3.Notice;
import app.dialog2.DialogLauncher;
import app.dialog3.FragmentDialogs;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.StringIds;
import app.res.ViewIds;
import app.util2.ActivityUtil;
import app.util2.DensityUtils;

import java.util.List;

public class ConfInfoDialog extends BaseConfInfoFragment implements View.OnClickListener {

    /**
     * Puts the conference into the arguments under conf_info and shows the dialog through
     * FragmentDialogs. It returns the shown instance, cast to this class.
     */
    public static ConfInfoDialog newInstance(FragmentActivity activity, ConfInfo conf) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("conf_info", conf);
        return (ConfInfoDialog) FragmentDialogs.showDialog(activity, ConfInfoDialog.class,
                activity.getSupportFragmentManager(), bundle);
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.dialog_conf_info;
    }

    public final String getDisplayName() {
        // The first participant flagged as chairman wins. With no chairman among the participants,
        // or an empty list, the name stored on the conference is used instead.
        List<ConfParticipant> participants = conf.getParticipants();
        for (ConfParticipant p : participants) {
            if (p.isChairman()) {
                return p.getPerson().getDisplayName();
            }
        }
        return conf.getChairmanName();
    }

    @Override
    public String getTrackFrom() {
        return "confInfo";
    }

    @Override
    public void onClick(View v) {
        // One listener serves the info icon, the close button and the outside view, so any click
        // other than the info icon dismisses the dialog.
        if (v.getId() == ViewIds.info_icon) {
            // The description pairs a label with the formatted number, while the copy text embeds
            // the raw number. The observable returned by show is composed with the activity
            // transformer and subscribed so that the notice is displayed.
            new DialogLauncher
                    .Builder(requireActivity(), getString(StringIds.conf_number_dialog_title),
                            new Notice.NoticeBuilder(5,
                                    new Description.DescriptionBuilder(getString(StringIds.conf_number_description_title),
                                            getString(StringIds.conf_number_description,
                                                    getString(StringIds.conf_number_label),
                                                    PhoneNumberFormat.format(conf.getConfNumber())),
                                            getString(StringIds.conf_number_copy_text, conf.getConfNumber())
                                    ).build()
                            ).build()).build()
                    .show()
                    .compose(DialogLauncher.Companion.transformer(requireActivity()))
                    .subscribe();
        } else {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView iconView = view.findViewById(ViewIds.info_icon);
        iconView.setOnClickListener(this);
        TextView titleView = view.findViewById(ViewIds.title);
        ImageView closeButton = view.findViewById(ViewIds.close);
        closeButton.setOnClickListener(this);

        TextView nameView = view.findViewById(ViewIds.name);
        TextView displayNameView = view.findViewById(ViewIds.display_name);
        TextView numberView = view.findViewById(ViewIds.number);
        LinearLayout numberLayout = view.findViewById(ViewIds.number_layout);
        TextView subjectView = view.findViewById(ViewIds.subject);
        LinearLayout subjectLayout = view.findViewById(ViewIds.subject_layout);
        LinearLayout nameLayout = view.findViewById(ViewIds.name_layout);
        view.findViewById(ViewIds.outside).setOnClickListener(this);

        iconView.setImageResource(ResourceIds.ic_info);
        // For a special UID, the title is picked by isVideo; otherwise the generic conference info
        // title is used.
        titleView.setText(conf.isSpecialUid() ? conf.isVideo() ? StringIds.video_call_info_title : StringIds.voice_call_info_title : StringIds.conf_info_title);
        int tintResId = ActivityUtil.getAttrResId(this, android.R.attr.textColorPrimary);
        iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), tintResId)));
        // The info icon is always tinted, but the close button is tinted only in the light theme.
        if (!DensityUtils.isDarkTheme(requireContext())) {
            closeButton.setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(),
                            ActivityUtil.getAttrResId(this, android.R.attr.textColorPrimary))));
        }
        displayNameView.setText(getDisplayName());
        if (TextUtils.isEmpty(conf.getSubject())) {
            subjectLayout.setVisibility(View.GONE);
        } else {
            subjectLayout.setVisibility(View.VISIBLE);
            subjectView.setText(conf.getSubject());
        }
        // Special UID conferences have no dialable number shown. The info icon is also hidden for
        // them further down, so the number notice cannot be opened.
        if (conf.isSpecialUid()) {
            numberLayout.setVisibility(View.GONE);
        } else {
            numberLayout.setVisibility(View.VISIBLE);
            numberView.setText(PhoneNumberFormat.format(conf.getConfNumber()));
        }

        if (TextUtils.isEmpty(conf.getName())) {
            nameLayout.setVisibility(View.GONE);
        } else {
            nameLayout.setVisibility(View.VISIBLE);
            nameView.setText(conf.getName());
        }

        iconView.setVisibility(conf.isSpecialUid() ? View.GONE : View.VISIBLE);
    }
}
