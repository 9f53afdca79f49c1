/*
 * Keeps one AtBlock per user id and passes each edit, lookup and check across all of them. After
 * each insert or remove, any block left with no unbroken segment is dropped from the map. The
 * blocks live in a HashMap, so the find methods return the first match in an unspecified iteration
 * order. getSegments exports the unbroken segments as AtRange values sorted by start.
 */
package app.mention;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AtBlockManager {

    public final Map blocks = new HashMap<>();

    public void addSegment(String userId, String displayName, int start) {
        // A user already present keeps the text of their first mention; displayName is ignored for
        // later segments.
        AtBlock block = (AtBlock) blocks.get(userId);
        if (block == null) {
            block = new AtBlock(displayName);
            blocks.put(userId, block);
        }
        block.addSegment(start);
    }

    public AtBlock.AtSegment findSegmentEndingAt(int position) {
        for (Iterator iterator = blocks.keySet().iterator(); iterator.hasNext(); ) {
            Object key = iterator.next();
            AtBlock block = (AtBlock) blocks.get(key);
            AtBlock.AtSegment segment = block.findSegmentEndingAt(position);
            if (segment != null) {
                return segment;
            }
        }
        return null;
    }

    public AtBlock.AtSegment findSegmentStartingAt(int position) {
        for (Iterator iterator = blocks.keySet().iterator(); iterator.hasNext(); ) {
            Object key = iterator.next();
            AtBlock block = (AtBlock) blocks.get(key);
            AtBlock.AtSegment segment = block.findSegmentStartingAt(position);
            if (segment != null) {
                return segment;
            }
        }
        return null;
    }

    public List getSegments() {
        List ranges = new ArrayList();
        for (Iterator iterator = blocks.keySet().iterator(); iterator.hasNext(); ) {
            Object key = iterator.next();
            AtBlock block = (AtBlock) blocks.get(key);
            // Blocks with no segments add nothing to the export.
            if (block.segments.size() == 0) {
                continue;
            }
            for (AtBlock.AtSegment segment : (List<AtBlock.AtSegment>) block.segments) {
                if (!segment.broken) {
                    // substring(1, length-1) strips the leading '@' and the trailing space, so
                    // "@Ann " gives "Ann".
                    ranges.add(new AtRange(segment.start, segment.end, (String) key, block.text.substring(1, block.text.length() - 1)));
                }
            }
        }

        Collections.sort(ranges, (AtRange o1, AtRange o2) -> compareByStart(o1, o2));
        return ranges;
    }

    public static int compareByStart(AtRange lhs, AtRange rhs) {
        // Orders ranges by ascending start index.
        return lhs.getStart() - rhs.getStart();
    }

    public boolean hasUnbrokenSegments() {
        for (Iterator iterator = blocks.keySet().iterator(); iterator.hasNext(); ) {
            Object key = iterator.next();
            AtBlock block = (AtBlock) blocks.get(key);
            if (block.hasUnbrokenSegments()) {
                return true;
            }
        }
        return false;
    }

    public void removeText(int position, int length) {
        for (Iterator iterator = blocks.keySet().iterator(); iterator.hasNext(); ) {
            Object key = iterator.next();
            AtBlock block = (AtBlock) blocks.get(key);
            block.removeText(position, length);
            // Removing through the keySet iterator deletes the map entry. Blocks whose segments
            // are all broken or gone stop being tracked.
            if (!block.hasUnbrokenSegments()) {
                iterator.remove();
            }
        }
    }

    public void insertText(int position, String text) {
        for (Iterator iterator = blocks.keySet().iterator(); iterator.hasNext(); ) {
            Object key = iterator.next();
            AtBlock block = (AtBlock) blocks.get(key);
            block.insertText(position, text);
            // The same pruning as in removeText, applied after insertions.
            if (!block.hasUnbrokenSegments()) {
                iterator.remove();
            }
        }
    }

    public void clear() {
        blocks.clear();
    }
}
