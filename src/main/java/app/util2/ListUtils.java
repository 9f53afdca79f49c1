/*
 * String helpers: a test for whether a string contains any of several substrings, and a parser
 * that turns a rule string into ContactRule id/permission pairs.
 */
package app.util2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ListUtils {

    /**
     * Null or empty content gives false; an empty substring matches any non-empty content.
     */
    public static boolean containsAny(String content, String... subStrs) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        for (String s : subStrs) {
            if (content.contains(s)) {
                return true;
            }
        }
        return false;
    }

    public static class ContactRule {
        public String id;
        public String permission;

        public ContactRule(String id, String permission) {
            this.id = id;
            this.permission = permission;
        }

        public String getPermission() {
            return permission;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Text up to the first ":" is dropped, entries are split on ";", and each entry on "/".
     * "rules:a/p:allow;b" gives a with "allow" and b with the default "stranger_forbid". Null
     * input throws.
     */
    public static List parseUserRules(String value) {
        value = value.substring(value.indexOf(":") + 1);
        String[] infos = value.split(";");

        List<ContactRule> rules = new ArrayList<>();
        for (String info : infos) {
            String[] parts = info.split("/");
            ContactRule contactRule;
            if (parts.length > 1) {
                String permission = parts[1];
                // If the permission part has no ":", indexOf gives -1 and the index becomes 0, so
                // the whole part is kept.
                int index = parts[1].indexOf(":") + 1;
                String stringPermission = permission.substring(index);
                contactRule = new ContactRule(parts[0], stringPermission);
            } else {
                contactRule = new ContactRule(parts[0], "stranger_forbid");
            }
            rules.add(contactRule);
        }
        return rules;
    }
}
