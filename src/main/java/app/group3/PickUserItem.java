/*
 * Models one row of the picker as a type code plus its data object. getDisplayName turns the data
 * into an id string, which equals compares. toPerson converts any selectable row into a Person for
 * the result, and isSelectable tells which rows can be chosen.
 */
package app.group3;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;

import app.calllog2.Conversation;

// item types: 1 header, 2 conversation, 3 friend, 4 group member, 5 whole group
public class PickUserItem implements MultiItemEntity {
    public int itemType;
    public Object data;

    public PickUserItem() {
    }

    public PickUserItem(int itemType, Object data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public Object getData() {
        return data;
    }

    /**
     * Only header rows, type 1, are not selectable.
     */
    public boolean isSelectable() {
        return itemType > 1;
    }

    /**
     * Two rows are equal when their getDisplayName strings match, even when they hold different
     * data objects or have different types.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        return TextUtils.equals(getDisplayName(), ((PickUserItem) obj).getDisplayName());
    }

    public String getDisplayName() {
        switch (itemType) {
            case 2:
                return ((Conversation) data).getUid();
            case 3:
                return ((ServerFriend) data).getUid();
            case 4:
                return ((ServerMember) data).getUid();
            case 5:
                return ((ServerGroup) data).getGroupId();
            // Header rows hold a string resource id, so this yields that number as text.
            default:
                return String.valueOf(data);
        }
    }

    public Person toPerson() {
        switch (itemType) {
            case 2:
                return Person.fromInvite((Conversation) data);
            case 3:
                return Person.fromServerFriend((ServerFriend) data);
            case 4:
                return Person.fromServerMember((ServerMember) data);
            case 5:
                return Person.fromServerGroup((ServerGroup) data);
            // Header rows have no person, so converting one fails loudly.
            default:
                throw new RuntimeException("Can not get person from item type " + itemType);
        }
    }
}
