/*
 * Tracks one mention text, "@" plus a display name plus a trailing space, and every place it
 * occurs in an edited string. Each occurrence is a segment with inclusive start and end indices,
 * and edits reported through insertText and removeText move segments, delete them or mark them
 * broken once their text is altered. The find methods and hasUnbrokenSegments consider only intact
 * segments, so a lookup can tell whether the cursor sits at the edge of a whole mention.
 */
package app.mention;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AtBlock {

    public String text;
    /**
     * Holds AtSegment objects in insertion order; lookups return the first intact match.
     */
    public List segments = new ArrayList<>();

    public AtBlock(String displayName) {
        text = "@" + displayName + " ";
    }

    public AtSegment addSegment(int start) {
        // The end index is inclusive: for display name "Bob" the text "@Bob " has length 5, so
        // addSegment(3) covers indices 3 to 7.
        int end = start + text.length() - 1;
        AtSegment segment = new AtSegment(start, end);
        segments.add(segment);
        return segment;
    }

    public static class AtSegment {
        public int start;
        public int end;
        public boolean broken = false;

        public AtSegment(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public String toString() {
            return "AtSegment{" +
                    "start=" + start +
                    ", end=" + end +
                    ", broken=" + broken +
                    '}';
        }
    }

    public AtSegment findSegmentEndingAt(int position) {
        // The position is the cursor just after the last character, so a segment 3..7 matches
        // position 8.
        int endIndex = position - 1;
        for (Iterator iterator = segments.iterator(); iterator.hasNext(); ) {
            AtSegment segment = (AtSegment) iterator.next();
            if (segment.broken) {
                continue;
            }
            if (segment.end == endIndex) {
                return segment;
            }
        }
        return null;
    }

    public AtSegment findSegmentStartingAt(int position) {
        for (Iterator iterator = segments.iterator(); iterator.hasNext(); ) {
            AtSegment segment = (AtSegment) iterator.next();
            if (segment.broken) {
                continue;
            }
            if (segment.start == position) {
                return segment;
            }
        }
        return null;
    }

    // Segments after the removed range shift left; segments overlapping it are removed or marked broken.
    public void removeText(int position, int length) {
        // The removed range ends just before position: removeText(6, 2) removes indices 4 and 5.
        int lastRemovedIndex = position - 1;
        int firstRemovedIndex = lastRemovedIndex - length + 1;
        for (Iterator iterator = segments.iterator(); iterator.hasNext(); ) {
            AtSegment segment = (AtSegment) iterator.next();
            if (position <= segment.start) {
                segment.start -= length;
                segment.end -= length;
                continue;
            }
            if (firstRemovedIndex <= segment.start) {
                iterator.remove();
                continue;
            } else if (firstRemovedIndex <= segment.end) {
                segment.broken = true;
                // When the range runs past the segment end, only the overlapping part is
                // subtracted: segment 3..7 with removeText(10, 5) removes 5..9, giving end 7 - (5
                // - 2) = 4.
                segment.end -= length - Math.max(0, lastRemovedIndex - segment.end);
            }
        }
    }

    public void insertText(int position, String textToInsert) {
        if (textToInsert == null) {
            return;
        }
        int length = textToInsert.length();

        for (Iterator iterator = segments.iterator(); iterator.hasNext(); ) {
            AtSegment segment = (AtSegment) iterator.next();
            // Inserting inside a segment after its first character grows it and breaks it, while
            // inserting exactly at its start just shifts it; an insert at end + 1 leaves it
            // unchanged.
            if (position > segment.start && position <= segment.end) {
                segment.end += length;
                segment.broken = true;
            } else if (position <= segment.start) {
                segment.start += length;
                segment.end += length;
            }
        }
    }

    public boolean hasUnbrokenSegments() {
        // An empty list reports false, the same as a list where every segment is broken.
        if (segments.size() == 0) {
            return false;
        }
        for (Iterator iterator = segments.iterator(); iterator.hasNext(); ) {
            AtSegment segment = (AtSegment) iterator.next();
            if (!segment.broken) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "AtBlock{" +
                "text='" + text + '\'' +
                ", segments=" + Arrays.toString(segments.toArray(new AtSegment[0])) +
                '}';
    }
}
