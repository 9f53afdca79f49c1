/*
 * Makes a row for a sectioned list, either holding a scheduled log or acting as a header.
 */
package app.conf.section;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;

public class ScheduledSectionEntity extends SectionEntity<ConfScheduledLog> {

    public ScheduledSectionEntity(ConfScheduledLog log) {
        super(log);
    }

    public ScheduledSectionEntity(String s) {
        // The true flag marks this row as a header whose title is s.
        super(true, s);
    }
}
