/*
 * Decides what the call screen offers, based on the call held in a CallModel. attach maps the
 * call's code to a button color and label and sends them to the view. The other methods turn a
 * click into chat navigation, a new call, an SMS or closing the screen. The view is held only
 * between attach and detach, and most action methods dereference it, so they need a view attached.
 */
package app.belnozo;

import android.text.TextUtils;

import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.model.Person;
import com.cyvabex.ui.CallHelper;

import app.friend2.FriendNames;
import app.group.CallController;
import app.res.ResourceIds;
import app.res.ResourceIdsPrimary;
import app.res.StringIds;
import app.system.AppUtils;
import app.util2.DensityUtils;
import app.util2.NavigationUtils;

public class BelnoZoPresenter implements BelnoZoPresenterContract {

    public BelnoZoView view;
    public final CallModel model;

    public BelnoZoPresenter() {
        model = new CallModel();
    }

    @Override
    public void cancel() {
        view.close();
    }

    @Override
    public JTCall getCall() {
        return model.getCall();
    }

    @Override
    public void setCall(JTCall call) {
        model.setCall(call);
    }

    @Override
    public void attach(BelnoZoView view) {
        this.view = view;
        // The retry controls show only when the friend has a non-empty remark or name and the SIM
        // reports ready.
        boolean showButton = !TextUtils.isEmpty(FriendNames.getRemarkOrName(model.getCall().getFriend())) && AppUtils.isSimReady(view.getContext());

        // Every branch of the switch overwrites both -1 placeholders.
        int descId = -1;
        int colorId = -1;

        // Maps the call's end code to the action button's style and label.
        switch (model.getCode()) {
            case -205:
            case -201:
            case -200:
                colorId = DensityUtils.getThemeColor(view.getContext(), ResourceIdsPrimary.redialButtonColor);
                descId = StringIds.redial;
                break;
            case -209:
            case -206:
                colorId = DensityUtils.getThemeColor(view.getContext(), model.isSecure() ? ResourceIdsPrimary.videoCallButtonColor : ResourceIdsPrimary.audioCallButtonColor);
                descId = StringIds.callAgain;
                break;
            case -204:
                // Unlike the other branches, this one passes a resource id directly instead of a
                // color resolved from the theme.
                colorId = ResourceIds.inviteButtonBackground;
                descId = StringIds.invite;
                break;
            default:
                colorId = DensityUtils.getThemeColor(view.getContext(), model.isSecure() ? ResourceIdsPrimary.videoCallButtonColor : ResourceIdsPrimary.audioCallButtonColor);
                // Example: code 0 on an audio call with a valid peer gives the audio color and the
                // call-back label. Without a valid peer, the label is call again.
                int tmpDescId = model.hasValidPeer() ? StringIds.callBack : StringIds.callAgain;
                descId = tmpDescId;
                break;
        }
        view.updateState(showButton, colorId, descId);
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void sendMessage() {
        String name = FriendNames.getRemarkOrName(model.getCall().getFriend());
        view.showToast(name);
    }

    @Override
    public void redial() {
        Person person = Person.fromServerFriend(model.getCall().getFriend());
        // Opens chat with the friend, tagging the previous page as "redial".
        NavigationUtils.openChat(view.getContext(), person.withPreviousPage("redial"));
    }

    @Override
    public void dial() {
        JTCall call = model.getCall();
        CallController.getInstance().startCall(call);
    }

    @Override
    public void showToast(String text) {
        // Receives the remark or name that sendMessage sends around through the view's showToast.
        CallHelper.Companion.openSms(view.getContext(), text);
    }
}
