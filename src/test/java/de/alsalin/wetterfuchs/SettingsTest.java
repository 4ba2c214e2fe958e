/*
 * Tests the Settings screen under Robolectric against a WeatherService serving stubs/weather.csv.
 * Before each test the static name and town are cleared and WEATHER_API is pointed at a new
 * service. save() clicks the save button and then waits in Start.settle, because saving asks the
 * service before anything is stored or started. pickTime and pickBirthday open a field's dialog by
 * clicking the field and confirm with a button id. The tests cover defaults against saved values,
 * the town dropdown, the pickers, the order of validation dialogs and the service's answers. text
 * and dialogMessage come from MainActivityTest.
 */
package de.alsalin.wetterfuchs;

import static de.alsalin.wetterfuchs.MainActivityTest.dialogMessage;
import static de.alsalin.wetterfuchs.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import de.alsalin.wetterfuchs.Activities.Constants;
import de.alsalin.wetterfuchs.Activities.MainActivity;
import de.alsalin.wetterfuchs.Activities.Settings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.WeatherService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private WeatherService service;

    @Before
    public void startService() throws Exception {
        // Cleared so that Settings fills its fields from the preferences or the defaults, not from
        // an earlier test.
        Constants.USER_NAME = null;
        Constants.USER_CITY = null;
        // Unlike MainActivityTest, every test shares this one data file.
        service = new WeatherService(Path.of("stubs/weather.csv"), 0);
        Constants.WEATHER_API = "http://127.0.0.1:" + service.port() + "/data/2.5/";
    }

    @After
    public void stopService() {
        service.stop();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("WetterfuchsPrefsFile", Context.MODE_PRIVATE);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * Results such as a dialog or the start of MainActivity appear only after the service has
     * answered.
     */
    private static void save(Settings settings) throws InterruptedException {
        settings.findViewById(R.id.btnSaveSettings).performClick();
        Start.settle();
    }

    /**
     * fiveMinutes is a picker index of five-minute steps: 9 gives :45, 6 gives :30 and 3 gives
     * :15, as the assertions below show. button is btnFertig to confirm or btnAbbrechen to cancel.
     */
    private static void pickTime(Settings settings, int field, int hour, int fiveMinutes, int button) {
        settings.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker1);
        picker.setHour(hour);
        picker.setMinute(fiveMinutes);
        dialog.findViewById(button).performClick();
    }

    /**
     * month is zero-based, matching the Calendar constants the callers pass.
     */
    private static void pickBirthday(Settings settings, int year, int month, int day) {
        settings.findViewById(R.id.enterGeburtsdatum).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(year, month, day);
        dialog.findViewById(R.id.btnFertig).performClick();
    }

    @Test
    public void opensFromTheDrawerWithDefaultsOrSavedValuesAndUpReturns() throws Exception {
        // This start uses no launcher intent, and settle() lets its requests finish before the
        // drawer is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle();
        main.findViewById(R.id.navigation_einstellungen).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        assertEquals("Einstellungen", text(settings, R.id.toolbar_title_text));
        // Only the town name part shows, without a postal code.
        assertEquals("Hamm", text(settings, R.id.enterTown));
        // Without saved values the times come from the Constants defaults 34200, 40500 and 47700
        // seconds.
        assertEquals("09:30", text(settings, R.id.enterErstePause));
        assertEquals("11:15", text(settings, R.id.enterZweitePause));
        assertEquals("13:15", text(settings, R.id.enterSchulende));
        assertEquals("01.01.2010", text(settings, R.id.enterGeburtsdatum));
        settings.onSupportNavigateUp();
        assertTrue(settings.isFinishing());

        // 28800, 36000 and 45000 seconds are 08:00, 10:00 and 12:30. The town "Berlin 10115"
        // should show as "Berlin", with the postal code dropped.
        prefs().edit().putString("UserName", "Lena").putString("townName", "Berlin 10115").putLong("ErstePause", 28800)
                .putLong("ZweitePause", 36000).putLong("Schulende", 45000).putLong("Geburtstag", 1336003200).commit();
        Settings saved = open();
        assertEquals("Lena", text(saved, R.id.enterName));
        assertEquals("Berlin", text(saved, R.id.enterTown));
        assertEquals("08:00 10:00 12:30", text(saved, R.id.enterErstePause) + " " + text(saved, R.id.enterZweitePause)
                + " " + text(saved, R.id.enterSchulende));
        assertEquals("03.05.2012", text(saved, R.id.enterGeburtsdatum));
    }

    @Test
    public void townSearchListsDatabaseRowsAndThePickedTownIsSavedAndShown() throws Exception {
        Settings settings = open();
        settings.myAutoComplete.requestFocus();
        // setText fires the TextWatcher, which fills the adapter with the database rows that match
        // "er", in the database's order.
        settings.myAutoComplete.setText("er");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < settings.myAdapter.getCount(); i++) shown.add(settings.myAdapter.getItem(i).toString());
        assertEquals("[Münster 48143, Berlin 10115, Hannover 30159]", shown.toString());
        // The adapter and townList hold the same rows, so a position picked in the dropdown is a
        // position in townList.
        assertEquals(shown.toString(), settings.townList.toString());

        settings.myAutoComplete.showDropDown();
        // The popup may not accept a selection at once, so selecting position 1 is retried up to
        // 100 times, about 1 s, with the looper idled around each try.
        for (int i = 0; i < 100 && settings.myAutoComplete.getListSelection() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            settings.myAutoComplete.setListSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Completing writes "Berlin 10115" into the field; the watcher skips reloading while
        // completing, so townList keeps the picked row.
        settings.myAutoComplete.performCompletion();
        type(settings, R.id.enterName, "Lena");
        save(settings);
        // The town is stored both as "Town PLZ" and as the postal code alone; the untouched times
        // and birthday are saved as the defaults.
        assertEquals("Berlin 10115", prefs().getString("townName", ""));
        assertEquals("10115", prefs().getString("townPlz", ""));
        assertEquals(34200, prefs().getLong("ErstePause", 0));
        assertEquals(40500, prefs().getLong("ZweitePause", 0));
        assertEquals(47700, prefs().getLong("Schulende", 0));
        assertEquals(1262304000, prefs().getLong("Geburtstag", 0));

        // A successful save starts MainActivity, and building it from that intent shows the new
        // town.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Start.settle();
        assertEquals("Berlin", text(main, R.id.txtTownName));
    }

    @Test
    public void pickersSetTheFieldsAndCancelKeepsThem() throws Exception {
        Settings settings = open();
        // Hour 8 with index 9 gives 08:45.
        pickTime(settings, R.id.enterErstePause, 8, 9, R.id.btnFertig);
        assertEquals("08:45", text(settings, R.id.enterErstePause));
        // Cancelling leaves the previous value in place.
        pickTime(settings, R.id.enterErstePause, 7, 0, R.id.btnAbbrechen);
        assertEquals("08:45", text(settings, R.id.enterErstePause));
        // Back closes the picker; the next field opens its own.
        settings.findViewById(R.id.enterErstePause).performClick();
        // cancel() acts like back; idling lets the dismissal run before the next field opens its
        // own dialog, which getLatestDialog() then returns.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        pickTime(settings, R.id.enterZweitePause, 10, 6, R.id.btnFertig);
        assertEquals("08:45 10:30", text(settings, R.id.enterErstePause) + " " + text(settings, R.id.enterZweitePause));
        pickBirthday(settings, 2012, Calendar.MAY, 3);
        assertEquals("03.05.2012", text(settings, R.id.enterGeburtsdatum));

        // Typing the full "Town PLZ" text passes the town check without using the dropdown.
        settings.myAutoComplete.setText("Münster 48143");
        type(settings, R.id.enterName, "Lena");
        save(settings);
        // 8×3600 + 45×60 = 31500 and 10×3600 + 30×60 = 37800.
        assertEquals(31500, prefs().getLong("ErstePause", 0));
        assertEquals(37800, prefs().getLong("ZweitePause", 0));
        assertEquals(1336003200, prefs().getLong("Geburtstag", 0));
    }

    @Test
    public void eachFailedCheckGivesItsDialog() throws Exception {
        // The checks run in a fixed order: each step corrects the previous error and so reaches
        // the next check.
        Settings settings = open();
        settings.myAutoComplete.setText("");
        save(settings);
        assertEquals(app.getString(R.string.errTownEmpty), dialogMessage());
        // A town without a postal code is too vague; an unknown postal code is not found.
        settings.myAutoComplete.setText("Hamm");
        save(settings);
        assertEquals(app.getString(R.string.errVague), dialogMessage());
        settings.myAutoComplete.setText("Nirgendwo 99999");
        save(settings);
        assertEquals(app.getString(R.string.errTownNotFound), dialogMessage());

        settings.myAutoComplete.setText("Münster 48143");
        type(settings, R.id.enterName, " ");
        save(settings);
        assertEquals(app.getString(R.string.errName), dialogMessage());
        type(settings, R.id.enterName, "Lena");
        // An empty birthday is missing, and a birthday in the coming year lies in the future.
        type(settings, R.id.enterGeburtsdatum, "");
        save(settings);
        assertEquals(app.getString(R.string.errMissingDate), dialogMessage());
        pickBirthday(settings, Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        save(settings);
        assertEquals(app.getString(R.string.errGeburtstag), dialogMessage());

        pickBirthday(settings, 2012, Calendar.MAY, 3);
        // 11:15 equals the default second break, and that is rejected with errErstePause.
        pickTime(settings, R.id.enterErstePause, 11, 3, R.id.btnFertig);
        save(settings);
        assertEquals(app.getString(R.string.errErstePause), dialogMessage());
        pickTime(settings, R.id.enterErstePause, 9, 6, R.id.btnFertig);
        // First break 09:30 and school end 11:00 put the default 11:15 second break after school
        // end, which gives errZweitePause.
        pickTime(settings, R.id.enterSchulende, 11, 0, R.id.btnFertig);
        save(settings);
        assertEquals(app.getString(R.string.errZweitePause), dialogMessage());
        // Nothing was stored and no request was made, so every check runs before the service is
        // asked.
        assertEquals("", prefs().getString("townPlz", ""));
        assertEquals(0, service.requests());
    }

    @Test
    public void answersOfTheWeatherServiceGiveTheirDialogs() throws Exception {
        // Kiel is in the postal-code database, not in the stand-in's data.
        Settings settings = open();
        settings.myAutoComplete.setText("Kiel 24103");
        type(settings, R.id.enterName, "Lena");
        save(settings);
        // The service does not know the town, which gives errDataTownNotFound.
        assertEquals(app.getString(R.string.errDataTownNotFound), dialogMessage());

        // A path the service does not serve produces a failed answer, which gives errDataErr.
        Constants.WEATHER_API = "http://127.0.0.1:" + service.port() + "/nothing-here/";
        save(settings);
        assertEquals(app.getString(R.string.errDataErr), dialogMessage());

        // With the service stopped, the request cannot connect.
        service.stop();
        save(settings);
        assertEquals(app.getString(R.string.errNoconnection), dialogMessage());
        // No failed save writes the postal code.
        assertEquals("", prefs().getString("townPlz", ""));
    }
}
