/*
 * Renders the call screen for one call and forwards every button tap to the presenter, which owns
 * the call and chooses what the buttons show. The presenter is attached only after all views are
 * bound and is detached when the view is destroyed, so its calls back into updateState always find
 * the views present. The action button has no fixed meaning: handleAction reads the label that
 * updateState last set on descText and chooses redial, an invite dialog or a plain dial from it.
 */
package app.belnozo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.cyvabex.call.CallCommonFragment;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.view.JTNameTextView;
import com.cyvabex.view.CircleButton;

import app.call.fragment.BaseCallFragment;
import app.config3.Description;
import app.config3.Notice;
import app.dialog2.DialogLauncher;
import app.friend2.FriendNames;
import app.res.ResourceIdsPrimary;
import app.res.StringIds;
import app.res.ViewIds;
import app.callui.util.CircleButtonStyles;
import app.util2.DensityUtils;
import recyclerview.insets.WindowInsetsHelper;

/**
 * Passive view for BelnoZoPresenter: clicks go to the presenter, and updateState renders the
 * button state the presenter picks.
 */
public class BelnoZoFragment extends BaseCallFragment implements BelnoZoView {

    /**
     * Created with the fragment, so it outlives view re-creation; onViewCreated attaches it and
     * onDestroyView detaches it.
     */
    public final BelnoZoPresenterContract presenter = new BelnoZoPresenter();

    public View contentView;
    public JTNameTextView nameText;
    public TextView subtitleText;
    public ImageView messageButton;
    public CircleButton cancelButton;
    public CircleButton actionButton;
    public TextView retryLabel;
    public TextView descText;
    public TextView titleText;
    public View footerView;

    /**
     * The call goes into the arguments bundle under "extra_call_item", which the framework keeps
     * when the fragment is re-created.
     */
    public static BelnoZoFragment newInstance(JTCall call) {
        BelnoZoFragment fragment = new BelnoZoFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_call_item", call);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showToast(String msg) {
        // The toast request is passed back to the presenter, so how it is shown is decided there.
        presenter.showToast(msg);
    }

    @Override
    public int getLayoutId() {
        // The layout is chosen at run time by ProHelper for the current context.
        return ProHelper.getInstance().getBelnoZoFragmentLayoutId(requireContext());
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the attach in onViewCreated, so each view lifecycle attaches and detaches
        // exactly once.
        presenter.detach();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(ViewIds.contentView);
        nameText = view.findViewById(ViewIds.nameText);
        subtitleText = view.findViewById(ViewIds.subtitleText);
        messageButton = view.findViewById(ViewIds.messageButton);
        messageButton.setOnClickListener(this::onMessageClick);
        retryLabel = view.findViewById(ViewIds.retryLabel);
        cancelButton = view.findViewById(ViewIds.cancelButton);
        cancelButton.setOnClickListener(this::onCancelClick);
        titleText = view.findViewById(ViewIds.titleText);
        actionButton = view.findViewById(ViewIds.actionButton);
        actionButton.setOnClickListener(this::onActionClick);
        descText = view.findViewById(ViewIds.descText);
        footerView = view.findViewById(ViewIds.footerView);
        // Attaching only after every view and click listener is set up means an immediate
        // updateState call finds messageButton, retryLabel, actionButton, descText and
        // cancelButton already bound.
        presenter.attach(this);

        // Selecting the TextViews lets them scroll as a marquee when their layout uses marquee
        // ellipsizing.
        titleText.setSelected(true);
        descText.setSelected(true);

        // nameText and subtitleText are optional in the layout and are skipped when absent;
        // presenter.getCall() must already be non-null at this point.
        if (nameText != null) {
            nameText.setText(FriendNames.getDisplayName(presenter.getCall().getFriend()));
            nameText.setStatusObject(presenter.getCall());
        }
        if (subtitleText != null) subtitleText.setText(CallCommonFragment.Companion.getCallStateText());

        // contentView is padded only when present, while footerView is padded unconditionally.
        if (contentView != null) WindowInsetsHelper.applyPadding(contentView, true, true, true, false);
        WindowInsetsHelper.applyVerticalPadding(footerView, true, false);
    }

    @Override public String getLogTag() {
        return "BelnoZoFragment";
    }

    private void onActionClick(View view) {
        handleAction();
    }

    private void onCancelClick(View view) {
        presenter.cancel();
    }

    private void onMessageClick(View view) {
        presenter.sendMessage();
    }

    @Override
    public JTCall getCallItem() {
        return presenter.getCall();
    }

    @Override
    public void onCallDataLoaded(JTCall item) {
        presenter.setCall(item);
    }

    /**
     * Chooses the action from descText's current text; for example, if updateState last set
     * StringIds.redial, a tap redials. The text must equal the localized string exactly, and any
     * other label, including an empty one, falls through to dial.
     */
    public final void handleAction() {
        String text = descText.getText().toString();
        if (TextUtils.equals(text, getString(StringIds.redial))) {
            presenter.redial();
        } else if (TextUtils.equals(text, getString(StringIds.invite))) {
            // The invite dialog title is the invite title, one space and the friend's display
            // name; the notice uses the friend's remark or name as its title, and the result is
            // passed through the activity's transformer and subscribed to with no handlers.
            new DialogLauncher.Builder(
                    this,
                    getString(StringIds.inviteTitle) + " " + FriendNames.getDisplayName(presenter.getCall().getFriend()),
                    new Notice.NoticeBuilder(2, new Description.DescriptionBuilder(Description.defaultTitle(), Description.selfSubtitle()).build()).withTitle(FriendNames.getRemarkOrName(presenter.getCall().getFriend())).build()
            ).build().observeResult().compose(DialogLauncher.Companion.createTransformer(requireActivity())).subscribe();
        } else {
            presenter.dial();
        }
    }

    @Override
    public void updateState(boolean showRetry, int actionBackgroundStyleId, int actionTextId) {
        // showRetry shows or hides messageButton and retryLabel together.
        messageButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        retryLabel.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        CircleButtonStyles.applyAltNormalStyle(actionButton, actionBackgroundStyleId);
        // The label set here is also the key that handleAction compares against.
        descText.setText(actionTextId);
        CircleButtonStyles.applyAccentStyle(cancelButton, DensityUtils.getThemeColor(requireContext(), ResourceIdsPrimary.cancelButtonColor));
    }
}
