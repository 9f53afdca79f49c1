/*
 * A single step of a recorded sequence: mutable coordinates, labels and counts, with an owner and
 * depth fixed at construction and a kind code set by the factory or constructor that made it.
 * Kinds by source: 1 and 3 from the two extra constructors, 2 from createMessage and createReply,
 * 4 span, 5 group, 6 box, 7 divider, 8 start, 9 break; the plain constructor leaves 0.
 */
package app.call.ladder;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceStep {
    /**
     * SequenceRecorder compares depth to decide which groups to truncate, redo or save.
     */
    public final int depth;
    /**
     * A non-empty ownerId puts the step's group in SequenceRecorder's main list, an empty one in
     * the sub list.
     */
    public final String ownerId;
    public int actorIndex;
    public int kind;
    public String fromLabel;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public int fromIndex;
    public int toIndex;
    public String toLabel;
    public String eventLabel;
    public String noteLabel;
    public float labelX;
    public float labelY;
    public float boxX;
    public float boxY;
    public float boxWidth;
    public float boxHeight;
    public float interval;
    public int spanCount;
    public int level;
    /**
     * Taken from the shared counter at construction, so each step gets a distinct number that
     * grows in creation order, even across threads; SequenceRecorder compares these to tell
     * whether a group came before or after a divider.
     */
    public final int orderId = idCounter.incrementAndGet();

    public static SequenceStep createDivider(String ownerId, int depth) {
        SequenceStep item = new SequenceStep(ownerId, depth);
        item.kind = 7;
        return item;
    }

    public static SequenceStep createSpan(String ownerId, int depth, int index) {
        SequenceStep item = new SequenceStep(ownerId, depth);
        item.actorIndex = index;
        item.kind = 4;
        return item;
    }

    /**
     * Message and reply share kind 2 and differ only in which of fromLabel and toLabel is set.
     */
    public static SequenceStep createMessage(String ownerId, int depth, int index, String fromLabel, float startX, float startY, float endX, float endY) {
        SequenceStep item = new SequenceStep(ownerId, depth);
        item.actorIndex = index;
        item.fromLabel = fromLabel;
        item.startX = startX;
        item.startY = startY;
        item.endX = endX;
        item.endY = endY;
        item.kind = 2;
        return item;
    }

    /**
     * Box steps carry both a box rectangle and a start-to-end line.
     */
    public static SequenceStep createBox(String ownerId, int depth, int index, String eventLabel, float boxX, float boxY, float boxWidth, float boxHeight, float interval, int level, float startX, float startY, float endX, float endY) {
        SequenceStep item = new SequenceStep(ownerId, depth);
        item.actorIndex = index;
        item.eventLabel = eventLabel;
        item.boxX = boxX;
        item.boxY = boxY;
        item.boxWidth = boxWidth;
        item.boxHeight = boxHeight;
        item.interval = interval;
        item.level = level;
        item.startX = startX;
        item.startY = startY;
        item.endX = endX;
        item.endY = endY;
        item.kind = 6;
        return item;
    }

    public static SequenceStep createReply(String ownerId, int depth, int index, String toLabel, float startX, float startY, float endX, float endY) {
        SequenceStep item = new SequenceStep(ownerId, depth);
        item.actorIndex = index;
        item.toLabel = toLabel;
        item.startX = startX;
        item.startY = startY;
        item.endX = endX;
        item.endY = endY;
        item.kind = 2;
        return item;
    }

    public static SequenceStep createGroup(String ownerId, int depth, int index, String noteLabel, float interval, int level, float startX, float startY, float endX, float endY) {
        SequenceStep item = new SequenceStep(ownerId, depth);
        item.actorIndex = index;
        item.noteLabel = noteLabel;
        item.interval = interval;
        item.level = level;
        item.startX = startX;
        item.startY = startY;
        item.endX = endX;
        item.endY = endY;
        item.kind = 5;
        return item;
    }

    public static SequenceStep createBreak(String ownerId, int depth) {
        SequenceStep item = new SequenceStep(ownerId, depth);
        item.kind = 9;
        return item;
    }

    public static SequenceStep createStart(String ownerId, int depth) {
        SequenceStep item = new SequenceStep(ownerId, depth);
        item.kind = 8;
        return item;
    }

    public SequenceStep(String ownerId, int depth) {
        this.ownerId = ownerId;
        this.depth = depth;
    }

    public SequenceStep(String ownerId, int depth, int fromIndex, float startX, float startY, int toIndex) {
        this(ownerId, depth);
        this.fromIndex = fromIndex;
        this.startX = startX;
        this.startY = startY;
        this.toIndex = toIndex;
        this.kind = 1;
    }

    public SequenceStep(String ownerId, int depth, int spanCount, float interval, int level) {
        this(ownerId, depth);
        this.spanCount = spanCount;
        this.interval = interval;
        this.level = level;
        this.kind = 3;
    }

    /**
     * Static, so it is initialised before any instance reads it; it starts at 0, making the first
     * orderId 1.
     */
    public static final AtomicInteger idCounter = new AtomicInteger();
}
