/*
 * Robolectric tests for the helpers in Utility: the error dialog, the calendar and date-string
 * helpers, the break-hour calculation from shared preferences, and the season number. The tests
 * change the JVM default time zone and never restore it, so each test that depends on the zone
 * sets it first.
 */
package de.alsalin.wetterfuchs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import de.alsalin.wetterfuchs.Utils.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * The application context is enough for SharedPreferences; the dialog test builds its own
     * activity, because showing a dialog needs an activity context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void errorDialogShowsTheMessageUnderFehler() {
        // setup() takes the activity through create, start and resume, so it can host a dialog.
        Context activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        Utility.errorDialog(activity, "Kaputt");
        // getLatestDialog only finds a dialog that was shown, so errorDialog must show the dialog
        // and not just build it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Fehler", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Kaputt", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void calendarHelpersAndDateStrings() {
        // "AEST" and "AEDT" are no zone IDs.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        assertEquals("Australia/Sydney", Utility.getActualTimezoneCalendar().getTimeZone().getID());
        assertEquals("Australia/Sydney", TimeZone.getDefault().getID());
        // The test expects this call to switch the JVM default to UTC, so the
        // Calendar.getInstance() below is also in UTC.
        Calendar utc = Utility.getActualUTCCalendar();
        assertEquals("UTC", utc.getTimeZone().getID());
        assertEquals("UTC", TimeZone.getDefault().getID());
        Calendar day = Calendar.getInstance();
        day.setTime(new Date(1797465600000L)); // 17.12.2026 00:00 UTC
        assertEquals("2026-12-18", Utility.getDateString(Utility.getNextDayUTCCalendar(day)));
        // Reads 18 from day itself, so getNextDayUTCCalendar moves the calendar it is given
        // instead of returning a changed copy.
        assertEquals(18, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(Integer.valueOf(14), Utility.getHourForDateString("2026-12-17 14:05:00"));
        assertEquals(new Date(1797465600000L), new Utility().displayStringToDate("17. December 2026"));
        // A numeric date gives null here rather than an exception.
        assertNull(new Utility().displayStringToDate("17.12.2026"));
    }

    @Test
    public void calculateTimesRoundsUpPastHalfAnHourAndNeedsAllThree() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 09:31, 11:30 and 13:45 in seconds since midnight
        app.getSharedPreferences("WetterfuchsPrefsFile", 0).edit()
                .putLong("ErstePause", 34260).putLong("ZweitePause", 41400).putLong("Schulende", 49500).commit();
        // Trace: 34260 s is 9:31, past the half hour, so 10; 41400 s is exactly 11:30 and stays
        // 11; 49500 s is 13:45, so 14.
        assertArrayEquals(new Integer[]{10, 11, 14}, Utility.calculateTimes(app));
        app.getSharedPreferences("WetterfuchsPrefsFile", 0).edit().remove("Schulende").commit();
        // With one of the three keys missing, the result is null rather than a shorter array.
        assertNull(Utility.calculateTimes(app));
    }

    @Test
    public void checkSeasonFollowsTheMonth() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // March to May is 1, June to August 2, September to November 3, December to February 4
        assertEquals((month + 10) % 12 / 3 + 1, Utility.checkSeason());
    }
}
