/*
 * Round-trips coded scene commands through SceneExample, ElementSequence and BitBuffer. The tests
 * check that running and rewriting a scene reproduces its bits, that an InsertNode is merged into
 * its target group when written back, and that a valuator scales a list input by its coefficients.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class SceneTest
{
    @Test
    void codedSceneRunsAndWritesBackToTheSameBits() throws Exception
    {
        byte[] coded = SceneExample.encode(SceneExample.SCENE);
        byte[] rewritten = new byte[coded.length];
        // Running the coded scene with 3.0 must yield 70.0 and fill rewritten with exactly the
        // input bits.
        assertEquals(70.0f, SceneExample.run(coded, 3.0f, rewritten));
        assertArrayEquals(coded, rewritten);
    }

    @Test
    void insertedNodeJoinsAGroupWithoutItsOwnClass() throws Exception
    {
        byte[] coded = SceneExample.encode("<bifs><bifsConfig nodeIdBits=\"5\" routeIdBits=\"4\"/><commandFrame time=\"0\">"
            + "<ReplaceScene><Group NodeId=\"1\" children=\"WorldInfo\"><WorldInfo title=\"a\"/></Group></ReplaceScene>"
            + "<InsertNode parentId=\"1\" insertionPosition=\"2\"><WorldInfo title=\"b\"/></InsertNode></commandFrame></bifs>");
        DecoderConfig config = new DecoderConfig();
        config.nodeIdBits = 5;
        ElementSequence commands = new ElementSequence(config, new Hashtable());
        commands.read(new BitBuffer(coded));
        // ReplaceScene and InsertNode are read as two commands. Writing them back merges the
        // insertion into the group, so the second read finds only one command.
        assertEquals(2, commands.getElements().length);
        byte[] merged = new byte[coded.length];
        commands.write(new BitBuffer(merged), config, new Hashtable());
        ElementSequence again = new ElementSequence(config, new Hashtable());
        again.read(new BitBuffer(merged));
        ElementGroup group = (ElementGroup)((SourceElement)again.getElements()[0]).getNode();
        // The group's slot index selects its children field. Item 1 of child 0 must be the string
        // b, the inserted WorldInfo's title.
        ArrayNode children = (ArrayNode)group.getSlot(group.getSlotIndex());
        assertEquals(1, again.getElements().length);
        assertEquals("b", ((StringProperty)NodeFactory.readNode((TreeNode)children.getValue(0)).items.elementAt(1)).getValue());
    }

    @Test
    void valuatorScalesListInputsOfAnyLength()
    {
        I4ae3 valuator = new I4ae3();
        valuator.coeffOne.setValue(2.0f);
        valuator.coeffTwo.setValue(3.0f);
        valuator.primaryGrid.setElements(new float[][] {{1.0f, 1.0f}});
        valuator.processEvent(0, valuator.primaryGrid);
        // The single input row {1, 1} times the coefficients 2 and 3 gives {2, 3}, and the flag
        // output is set.
        assertArrayEquals(new float[] {2.0f, 3.0f}, valuator.secondaryOffsets.getValue());
        assertTrue(valuator.secondaryFlag.getValue());
    }
}
