/*
 * Checks the PlayerExample helpers: scene redraw counts, a layout solved against a total duration,
 * and an object descriptor round trip. Also checks that an anchor node forwards its first URL to
 * its event sink when its flag port is set.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class PlayerTest
{
    @Test
    void routedValueRedrawsTheScene() throws Exception
    {
        assertEquals(2, PlayerExample.runScene(true));
        assertEquals(1, PlayerExample.runScene(false));
    }

    @Test
    void layoutMeetsTheTotalOrReportsInconsistentDurations()
    {
        // Slots 2 and 5 of the layout must add up to the 10.0 total, and slots 3 and 4 must match.
        // A total of 20.0 cannot be met, so null is returned.
        double[] layout = PlayerExample.solveLayout(10.0);
        assertEquals(10.0, layout[2] + layout[5], 1e-6);
        assertEquals(layout[3], layout[4]);
        assertNull(PlayerExample.solveLayout(20.0));
    }

    @Test
    void objectDescriptorReadsBackAsWritten() throws Exception
    {
        assertArrayEquals(new Object[] {5, 101, 4, true}, PlayerExample.roundTripDescriptor(5, 101));
    }

    @Test
    void anchorActivationForwardsItsFirstUrl()
    {
        I4lz anchor = new I4lz();
        Step url = () -> new IndexInfo();
        Step[] sent = new Step[1];
        anchor.listPort.getItems().addElement(url);
        anchor.setEventSink(step -> sent[0] = step);
        anchor.flagPort.setValue(true);
        anchor.processEvent(0, anchor.flagPort);
        assertSame(url, sent[0]);
    }
}
