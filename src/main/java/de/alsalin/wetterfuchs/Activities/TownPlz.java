/*
 * Holds a town name with its postal code, and optionally a federal state, for the autocomplete
 * list. toString gives the "name code" text shown in the dropdown and saved as the town name.
 */
package de.alsalin.wetterfuchs.Activities;

public class TownPlz {

    private final String townPlz;
    private final String townName;
    private String bundesland;

    // set with constructor
    public TownPlz(String name, String plz) {
        townName = name;
        townPlz = plz;
    }

    // set with constructor and with associated region
    public TownPlz(String name, String plz, String land) {
        townName = name;
        townPlz = plz;
        bundesland = land;
    }

    public String getTownPlz() {
        return townPlz;
    }

    public String getTownName() {
        return townName;
    }

    public String getBundesland() {
        return bundesland;
    }

    public void setBundesland(String land) {
        bundesland = land;
    }

    // town name and postal code
    @Override
    public String toString() {
        // E.g. "Musterstadt 12345"; Settings strips the trailing six characters of this form when
        // the town field gains focus.
        return townName + " " + townPlz;
    }
}
