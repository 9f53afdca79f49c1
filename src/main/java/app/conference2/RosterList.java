/*
 * Holds a conference id, a count and a member list that starts empty; count is not derived from
 * the list.
 */
package app.conference2;

import java.util.ArrayList;
import java.util.List;

public class RosterList {
    public int confId;
    public int count;
    public List members;

    public RosterList() {
        this.members = new ArrayList();
    }
}
