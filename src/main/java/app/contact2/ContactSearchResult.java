/*
 * Flattens a ContactSearchBuilder into one ContactItem list in a fixed order. Conversations come
 * first as type 2 with no header. If there are friends, a type 1 header is followed by type 3
 * rows. If either groups or members exist, one shared header is followed by groups (4) and then
 * members (5). For example, 2 conversations, no friends, 1 group and 2 members give 2 + 1 + 1 + 2
 * = 6 items.
 */
package app.contact2;

import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;

import java.util.ArrayList;
import java.util.List;

import app.calllog2.Conversation;

import app.res.StringIds;

/**
 * 联系人搜索结果
 */
public class ContactSearchResult {

    public final String query;

    public final List<ContactItem> items = new ArrayList<>();

    public ContactSearchResult(ContactSearchBuilder builder) {
        this.query = builder.getQuery();
        for (Conversation person : builder.getPersons()) {
            items.add(new ContactItem(2, person));
        }
        if (builder.getFriends().size() > 0) {
            // The header payload is the string resource id itself, not resolved text.
            items.add(new ContactItem(1, StringIds.search_section_friends));
            for (ServerFriend friend : builder.getFriends()) {
                items.add(new ContactItem(3, friend));
            }
        }
        if (builder.getGroups().size() > 0 || builder.getMembers().size() > 0) {
            items.add(new ContactItem(1, StringIds.search_section_groups));
            if (builder.getGroups().size() > 0) {
                for (ServerGroup group : builder.getGroups()) {
                    items.add(new ContactItem(4, group));
                }
            }
            if (builder.getMembers().size() > 0) {
                for (ServerMember member : builder.getMembers()) {
                    items.add(new ContactItem(5, member));
                }
            }
        }
    }

    public List<ContactItem> getItems() {
        return items;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Returns the same value as getQuery.
     */
    public String getKeyword() {
        return query;
    }
}
