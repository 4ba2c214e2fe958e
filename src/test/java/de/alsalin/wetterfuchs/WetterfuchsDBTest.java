/*
 * Robolectric tests of WetterfuchsDB. They look up rows that exist before any insert, by town
 * name, postal-code prefix and full code, and check that a town is inserted only when its row is
 * absent.
 */
package de.alsalin.wetterfuchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.alsalin.wetterfuchs.Utils.WetterfuchsDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WetterfuchsDBTest {

    private final WetterfuchsDB db = new WetterfuchsDB(RuntimeEnvironment.getApplication());

    @Test
    public void lookupsOnTheBundledDatabase() {
        // A name matches all of its codes, and rows print as "name code".
        assertEquals("[Hamm 59063, Hamm 59065, Hamm 59069]", db.getData("Hamm").toString());
        assertEquals("[Münster 48143]", db.getData("4814").toString());
        // An empty query returns every row, so this count must follow the data held before the
        // tests run.
        assertEquals(16, db.getData("").size());
        assertEquals("Hamm", db.getTownNameFromPLZ("59065"));
        // An unknown code gives an empty string, not null.
        assertEquals("", db.getTownNameFromPLZ("99999"));
        assertTrue(db.checkTownName("Münster"));
        assertFalse(db.checkTownName("Nirgendwo"));
        assertEquals("48143", db.getPlzForTownName("Münster"));
        // Hamm has three codes, and the one expected is 59069, the last of those listed above.
        assertEquals("59069", db.getPlzForTownName("Hamm"));
    }

    @Test
    public void insertTownIfNotExistsRefusesAnExistingRow() {
        assertFalse(db.insertTownIfNotExists("Hamm", "59065", "Nordrhein-Westfalen"));
        assertTrue(db.insertTownIfNotExists("Lübeck", "23552", "Schleswig-Holstein"));
        assertEquals("Lübeck", db.getTownNameFromPLZ("23552"));
        // The row inserted above now counts as existing, so the second insert is refused.
        assertFalse(db.insertTownIfNotExists("Lübeck", "23552", "Schleswig-Holstein"));
    }
}
