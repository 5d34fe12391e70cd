/*
 * The pixel grid the weather scene draws on: lines, protected cells, sprite rows and restored regions.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CellGridTest {

    @Test
    public void lineDrawsBothEndsAndProtectsItsCells() {
        CellGrid g = new CellGrid(4, 3);
        g.drawLine(0, 0, 2, 1, 5);
        assertEquals(5, g.cellAt(0, 0));
        assertEquals(5, g.cellAt(1, 1));
        assertEquals(5, g.cellAt(2, 1));
        g.setCellIfFree(2, 1, 7);
        assertEquals(5, g.cellAt(2, 1));
        assertFalse(g.isFree(2, 1));
        assertEquals(0, g.cellAt(9, 9));
    }

    @Test
    public void rowsLoadAndRegionsRestore() {
        CellGrid g = new CellGrid(3, 2);
        g.loadRows(new String[] {"o+#", "w.o"}, 0, 0, 4);
        assertEquals(3, g.cellAt(2, 0));
        assertEquals(4, g.cellAt(0, 1));
        assertEquals(0, g.cellAt(1, 1));
        byte[] saved = g.getCells().clone();
        g.regions.add(new int[] {0, 0, 2, 1});
        g.fillRect(0, 0, 3, 2, 9);
        g.pasteRegions(saved);
        assertEquals(1, g.cellAt(0, 0));
        assertEquals(9, g.cellAt(2, 0));
    }
}
