/*
 * Holds one row of the contact search list as an int type and an untyped payload. Type 1 is a
 * section header whose data is a string resource id. Types 2 to 5 hold a Conversation, a
 * ServerFriend, a ServerGroup or a ServerMember, and getPerson casts data by type to build a
 * Person.
 */
package app.contact2;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;

import app.calllog2.Conversation;

/**
 * 联系人搜索的 Item 数据
 */
public class ContactItem implements MultiItemEntity {

    public int itemType;
    public Object data;

    public ContactItem(int itemType, Object data) {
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

    public boolean isContact() {
        // True for types 2 and above, so a section header is never treated as a contact.
        return itemType > 1;
    }

    public Person getPerson() {
        Person person = null;
        // data must match the type or the cast fails; type 1 and unknown types return null. A
        // member row yields its group, not the member.
        switch (itemType) {
            case 2:
                person = Person.fromInvite((Conversation) data);
                break;
            case 3:
                person = Person.fromServerFriend((ServerFriend) data);
                break;
            case 4: {
                ServerGroup group = (ServerGroup) data;
                person = Person.create(null, group.getGroupId(), group.getName());
                break;
            }
            case 5: {
                ServerGroup group = ((ServerMember) data).getGroup();
                person = Person.create(null, group.getGroupId(), group.getName());
                break;
            }
        }
        return person;
    }
}
