/*
 * Reads and adds postal code and town pairs in the zuordnung_plz_ort table of a prepackaged SQLite
 * database that SQLiteAssetHelper copies from the app's assets on first open. Each method opens
 * the database, runs a parameterized rawQuery, walks the cursor and closes it in finally. Read
 * errors are logged or printed, and the method returns whatever it had collected until then.
 * Lookups match substrings with LIKE, while insertTownIfNotExists first counts exact matches on
 * plz, ort and bundesland and inserts only when there are none.
 */
package de.alsalin.wetterfuchs.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import de.alsalin.wetterfuchs.Activities.TownPlz;

import java.util.ArrayList;

import timber.log.Timber;

public class WetterfuchsDB extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "wetterfuchs.db";
    private static final int DATABASE_VERSION = 1;

    public WetterfuchsDB(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public ArrayList<TownPlz> getData(String searchstring) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<TownPlz> townplzlist = new ArrayList<>();
        // The term is bound as a parameter, so its quotes never become SQL, but % and _ inside it
        // still act as LIKE wildcards; searching 80 matches every row whose plz or ort contains
        // 80.
        String sql = "SELECT * FROM " + "zuordnung_plz_ort" + " WHERE " + "plz"  + " LIKE ?" + " OR " + "ort" + " LIKE ?";
        // String concatenation turns a null searchstring into the text null, which is then
        // searched for.
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + searchstring + "%", "%" + searchstring + "%"});
        try {
            if (cursor.moveToFirst()) {
                do {
                    TownPlz town = new TownPlz(cursor.getString(cursor.getColumnIndex("ort")), cursor.getString(cursor.getColumnIndex("plz")));
                    townplzlist.add(town);
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            Timber.e("Fehler beim Auslesen der Datenbank");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return townplzlist;
    }

    public String getTownNameFromPLZ (String searchstring) {
        SQLiteDatabase db = getReadableDatabase();
        String townname = "";
        String sql = "SELECT " + "ort" + " FROM " + "zuordnung_plz_ort" + " WHERE " + "plz"  + " LIKE ?";
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + searchstring + "%"});
        try {
            // Every match overwrites townname, so with several matches the last row returned wins;
            // no match leaves the empty string.
            if (cursor.moveToFirst()) {
                do {
                    townname = cursor.getString(cursor.getColumnIndex("ort"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return townname;
    }

    public boolean checkTownName (String townname) {
        SQLiteDatabase db = getReadableDatabase();
        boolean result = false;
        String sql = "SELECT * FROM " + "zuordnung_plz_ort" + " WHERE " + "ort"  + " LIKE ?";
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + townname + "%"});
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Any matching row with a non-empty ort sets result to true; a null ort
                    // throws, is caught, and leaves result as earlier rows set it.
                    if (!cursor.getString(cursor.getColumnIndex("ort")).equals("")) {
                        result = true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public String getPlzForTownName (String townname) {
        SQLiteDatabase db = getReadableDatabase();
        String plz = "";
        String sql = "SELECT " + "plz" + " FROM " + "zuordnung_plz_ort" + " WHERE " + "ort" + " LIKE ?";
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + townname + "%"});
        try {
            // As with the town lookup, the last matching row's plz wins, and no match returns the
            // empty string.
            if (cursor.moveToFirst()) {
                do {
                    plz = cursor.getString(cursor.getColumnIndex("plz"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return plz;
    }

    public boolean insertTownIfNotExists(String ort, String plz, String bundesland) {
        // False covers both an exact duplicate and a failed insert, so callers cannot tell the two
        // apart.
        if (!checkIfTownExists(plz, ort, bundesland)) {
            long id = -1;
            SQLiteDatabase sqldb = getWritableDatabase();
            // setTransactionSuccessful is reached only if insert does not throw; otherwise
            // endTransaction rolls the insert back.
            sqldb.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("ort", ort);
                values.put("plz", plz);
                values.put("bundesland", bundesland);
                id = sqldb.insert("zuordnung_plz_ort", null, values);
                sqldb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sqldb.endTransaction();
            }
            // SQLiteDatabase.insert returns -1 on failure, and an exception leaves the -1, which makes
            // this false.
            return id >= 0;
        } else {
            return false;
        }
    }

    private boolean checkIfTownExists(String plz, String ort, String bundesland) {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        // Uses exact equality, unlike the LIKE lookups, so a near-matching spelling counts as a
        // new town.
        String selectQuery = "SELECT COUNT(osm_id) as count FROM " + "zuordnung_plz_ort"
                + " WHERE " + "plz" + " = ?"
                + " and " + "ort" + " = ?"
                + " AND " + "bundesland" + " = ?" + ";";
        // String.valueOf turns a null argument into the text null, which is then compared
        // literally.
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{String.valueOf(plz), String.valueOf(ort), String.valueOf(bundesland)});
        try {
            // COUNT yields one row; a read error leaves count at 0, so the town is reported as
            // absent.
            if (cursor.moveToFirst())
                count = cursor.getInt(cursor.getColumnIndex("count"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count > 0;
    }

}
