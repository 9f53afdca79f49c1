package app.mention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

public class AtBlockManagerTest {

    @Test
    public void mentionShiftsWithTextTypedBeforeItAndBreaksWhenEdited() {
        AtBlockManager blocks = new AtBlockManager();
        // "Hey @Al " : the mention covers "@Al " at 4..7
        blocks.addSegment("u1", "Al", 4);
        blocks.insertText(0, "Oh ");

        List<AtRange> ranges = blocks.getSegments();
        assertEquals(1, ranges.size());
        assertEquals(7, ranges.get(0).getStart());
        assertEquals(10, ranges.get(0).getEnd());
        assertEquals("u1", ranges.get(0).getUid());
        assertEquals("Al", ranges.get(0).getName());

        // typing inside the name breaks the mention; a block left with only broken segments is dropped
        blocks.insertText(9, "x");
        assertFalse(blocks.hasUnbrokenSegments());
        assertTrue(blocks.getSegments().isEmpty());
        assertTrue(blocks.blocks.isEmpty());
    }

    @Test
    public void deletingTheTrailingSpaceFindsTheWholeMention() {
        AtBlockManager blocks = new AtBlockManager();
        blocks.addSegment("u1", "Al", 5);
        blocks.addSegment("u2", "Bo", 0);

        // the character before position 9 is the trailing space of "@Al " at 5..8
        AtBlock.AtSegment segment = blocks.findSegmentEndingAt(9);
        assertEquals(5, segment.start);
        assertEquals(null, blocks.findSegmentEndingAt(8));

        List<AtRange> ranges = blocks.getSegments();
        assertEquals("u2", ranges.get(0).getUid());
        assertEquals("u1", ranges.get(1).getUid());
    }
}
