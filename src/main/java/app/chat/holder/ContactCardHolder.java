/*
 * Shows a shared contact card in a chat. bind parses the log's content as JSON and resolves the
 * card's uid and display name to a Person through the fragment's adapter. It then fills the avatar
 * and name views from that person. performContentClick routes through the base class's
 * onContentClick with the same content view a tap would use.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.NameCardPreviewFragment;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;

import java.util.Objects;

import app.res.ViewIds;

import holder.ClickableMessageHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactCardHolder extends ChatMessageViewHolder implements ClickableMessageHolder {

    public final AvatarView avatar;
    public final JTNameTextView nameText;

    public ContactCardHolder(View convertView, int layoutRes, ChatSupportFragment fragment, RecyclerView recyclerView) {
        super(convertView, layoutRes, fragment, recyclerView);
        avatar = convertView.findViewById(ViewIds.avatarView);
        nameText = convertView.findViewById(ViewIds.nameText);
    }

    /** Opens the card's person as a tap on the card would. */
    @Override
    public void performContentClick(boolean fromUser) {
        onContentClick(Objects.requireNonNull(contentView));
    }

    @Override
    public void bind(CallLog callLog, boolean inMultiSelectMode) throws JSONException {
        super.bind(callLog, inMultiSelectMode);
        // Content that is not valid JSON throws JSONException out of bind, and optString gives an
        // empty string for a missing key.
        JSONObject contactCard = new JSONObject(callLog.getContent());
        String uid = contactCard.optString("Uid");
        String name = contactCard.optString("DisplayName");
        Person person = fragment.getAdapter().findPerson(uid, name);
        // The card's thumbnail is used only when the resolved person has no avatar URL, and it is
        // written onto that person object.
        if (TextUtils.isEmpty(person.getAvatarUrl())) {
            person.setAvatarUrl(contactCard.optString("ThumbnailUrl"));
        }
        avatar.setPerson(person);
        nameText.setText(person.getDisplayName());
        nameText.setStatusObject(person);
        // The background is picked by uid through NameCardPreviewFragment, and contentView must be
        // non-null here.
        Objects.requireNonNull(contentView).setBackground(AppCompatResources.getDrawable(getContext(), NameCardPreviewFragment.getBackgroundForName(uid)));
    }
}
