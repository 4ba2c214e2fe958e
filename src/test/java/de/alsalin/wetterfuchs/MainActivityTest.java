/*
 * Tests MainActivity end to end under Robolectric, launched through the launcher intent and waited
 * on with Start.settle. Each test writes its own data for a local WeatherService with serve():
 * forty three-hourly entries whose temperature equals their index, so a shown temperature reveals
 * which entry the app picked. schoolDayAt() saves break times and a GMT offset zone that puts the
 * local hour at a chosen value, so break visibility and the switch to tomorrow can be tested at
 * any real time. Other tests cover the season-dependent clothing row, error dialogs, the location
 * permission, the name prompt, greetings by time and the drawer.
 */
package de.alsalin.wetterfuchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import de.alsalin.wetterfuchs.Activities.Constants;
import de.alsalin.wetterfuchs.Activities.Datenschutz;
import de.alsalin.wetterfuchs.Activities.Imprint;
import de.alsalin.wetterfuchs.Activities.MainActivity;
import de.alsalin.wetterfuchs.Activities.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.WeatherService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private WeatherService service;

    /**
     * Constants fields are static and outlive one activity, so clearing USER_NAME makes the name
     * prompt appear unless a test saves a name in the preferences.
     */
    @Before
    public void resetProcessState() {
        Constants.USER_NAME = null;
    }

    @After
    public void stopService() {
        // service is still null when a test fails before its first serve().
        if (service != null) service.stop();
    }

    /** Serves one place whose 40 three-hourly entries have the temperature of their index and this icon. */
    private void serve(String plz, String name, String icon) throws Exception {
        StringBuilder readings = new StringBuilder();
        // This builds "0 X,1 X,…,39 X" with X the given icon code, which puts temperature i in
        // entry i.
        for (int i = 0; i < 40; i++) readings.append(i == 0 ? "" : ",").append(i).append(' ').append(icon);
        Path data = Files.createTempFile("weather", ".csv");
        // Each file holds one line of the form postal code; name; latitude; longitude; readings.
        // Every serve uses the same coordinates, which the GPS test relies on.
        Files.writeString(data, plz + ";" + name + ";51.9625;7.6256;" + readings + "\n");
        // The field is overwritten, so a test that serves twice stops the previous service first,
        // or it would keep running unreachable from stopService().
        service = new WeatherService(data, 0);
        Constants.WEATHER_API = "http://127.0.0.1:" + service.port() + "/data/2.5/";
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("WetterfuchsPrefsFile", Context.MODE_PRIVATE);
    }

    /** Saves breaks at 10:00, 12:00 and 14:00 and a time zone whose hour is now localHour. */
    private void schoolDayAt(int localHour) {
        // The offset is brought into −12..+11. Example: for localHour 1 at UTC hour 20, 1−20 = −19
        // becomes +5, giving GMT+05:00, and 20+5 = 25 is hour 1.
        int offset = localHour - utcHour();
        if (offset > 11) offset -= 24;
        if (offset < -12) offset += 24;
        // "%+03d" always prints the sign and two digits, e.g. GMT+05:00 or GMT-03:00. The breaks
        // 36000, 43200 and 50400 are 10:00, 12:00 and 14:00.
        prefs().edit().putString("timeZone", String.format(Locale.ROOT, "GMT%+03d:00", offset))
                .putLong("ErstePause", 36000).putLong("ZweitePause", 43200).putLong("Schulende", 50400).commit();
    }

    private static int utcHour() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
    }

    /** The forecast entry the app takes for a time that many hours ahead of now. */
    private static String entry(int hoursAhead) {
        // Integer division picks the entry: 10 hours ahead gives 10/3 = 3, so "3 °C". Past times
        // clamp to entry 0.
        return Math.max(0, hoursAhead / 3) + " °C";
    }

    private MainActivity launch() throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Start.settle();
        return main;
    }

    static String text(Activity activity, int id) {
        // Trimming lets assertions ignore padding that the layout text may carry.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String dialogMessage() {
        // This reads the standard message view of an alert dialog and throws if no dialog was ever
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launcherStartShowsGermanWeekdayAndDefaultTown() throws Exception {
        serve("59065", "Hamm", "04d");
        // Locale.GERMANY yields the German weekday name that the screen is expected to show.
        String weekday = new SimpleDateFormat("EEEE", Locale.GERMANY).format(new Date());
        MainActivity main = launch();
        assertEquals(weekday, text(main, R.id.txtDayName));
        // With empty preferences the screen falls back to this town, the one the served data lists
        // under 59065.
        assertEquals("Hamm", text(main, R.id.txtTownName));
    }

    @Test
    public void forecastByPostalCodeFillsTodaysBreaksBeforeTheFirstBreak() throws Exception {
        serve("59065", "Hamm", "10d");
        // Local hour 1 lies before the 10:00 first break, so all three cards stay visible.
        schoolDayAt(1);
        MainActivity main = launch();
        int now = utcHour();
        // The current temperature is entry 0.
        assertEquals("0 °C", text(main, R.id.txtActualTemp));
        assertEquals("[ic_regen]", Start.image(main.findViewById(R.id.mainWeatherImage)));
        assertEquals(entry(10 - now), text(main, R.id.temperature));
        assertEquals(entry(12 - now), text(main, R.id.temperature2));
        assertEquals(entry(14 - now), text(main, R.id.temperature3));
        assertEquals("[ic_regen]", Start.image(main.findViewById(R.id.afterSchoolImage)));
        // Before the first break, no card counts as passed.
        assertTrue(shown(main, R.id.first_break_view) && shown(main, R.id.second_break_view) && shown(main, R.id.third_break_view));
    }

    @Test
    public void afterSchoolEndTheBreaksOfTomorrowAreShown() throws Exception {
        serve("59065", "Hamm", "01d");
        // Local hour 22 is past the 14:00 school end, so the label and the break values switch to
        // tomorrow.
        schoolDayAt(22);
        MainActivity main = launch();
        // Two hours to midnight: tomorrow's breaks at 10, 12 and 14 are 12, 14 and 16 hours ahead.
        assertEquals("Das brauchst du morgen:", text(main, R.id.todayNeeds));
        assertEquals("0 °C", text(main, R.id.txtActualTemp));
        // 12/3 and 14/3 both give entry 4, and 16/3 gives entry 5.
        assertEquals("4 °C", text(main, R.id.temperature));
        assertEquals("4 °C", text(main, R.id.temperature2));
        assertEquals("5 °C", text(main, R.id.temperature3));
        assertEquals("[ic_sonne]", Start.image(main.findViewById(R.id.breakImage1)));
    }

    @Test
    public void passedBreaksAreHidden() throws Exception {
        serve("59065", "Hamm", "04d");
        // Local hour 11 lies between the 10:00 and 12:00 breaks, so only the first card is hidden.
        schoolDayAt(11);
        MainActivity between = launch();
        assertFalse(shown(between, R.id.first_break_view));
        assertTrue(shown(between, R.id.second_break_view) && shown(between, R.id.third_break_view));
        assertEquals(entry(14 - utcHour()), text(between, R.id.temperature3));

        // Local hour 13 is after the second break and before school end. The new zone is saved and
        // a fresh activity reads it.
        schoolDayAt(13);
        MainActivity afterSecond = launch();
        assertFalse(shown(afterSecond, R.id.first_break_view) || shown(afterSecond, R.id.second_break_view));
        assertTrue(shown(afterSecond, R.id.third_break_view));
    }

    @Test
    public void clothingRowFollowsSeasonAndWeather() throws Exception {
        // The expected rows depend on the month in which the test runs: March to August counts as
        // warm, December to February as winter.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        boolean warm = month >= Calendar.MARCH && month <= Calendar.AUGUST;
        boolean winter = month == Calendar.DECEMBER || month <= Calendar.FEBRUARY;

        serve("59065", "Hamm", "09d");
        schoolDayAt(1);
        // The row is compared as image names joined in slot order, so both which items show and
        // their order are checked.
        assertEquals(warm ? "[ic_stiefel][ic_regenschirm]" : "[ic_stiefel][ic_regenschirm][ic_wintermuetze][ic_schaal]",
                Start.clothing(launch()));
        // Stopping before serve() replaces the field keeps the first service from running on.
        service.stop();

        // No schoolDayAt here: the preferences saved above still hold. Outside winter the whole
        // row is expected to be empty.
        serve("59065", "Hamm", "13n");
        assertEquals(winter ? "[ic_schlitten][ic_handschuhe][ic_wintermuetze][ic_stiefel][ic_schaal]" : "",
                Start.clothing(launch()));
    }

    @Test
    public void withoutConnectionOrServiceTheStartShowsAnError() throws Exception {
        serve("59065", "Hamm", "04d");
        // WEATHER_API still points at the stopped port, so the request fails to connect and gives
        // errNoconnection.
        service.stop();
        launch();
        assertEquals(app.getString(R.string.errNoconnection), dialogMessage());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app reports errNoInternet without trying a request, which the
        // unchanged request count below shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The count stays readable after stop(), so it serves as the before value.
        int requests = service.requests();
        launch();
        assertEquals(app.getString(R.string.errNoInternet), dialogMessage());
        assertEquals(requests, service.requests());
    }

    @Test
    public void grantedPermissionFetchesTheForecastByGpsFixUnlessThereIsNone() throws Exception {
        // The stand-in knows only Münster: the saved postal code 59065 finds nothing, the fix does.
        serve("48143", "Münster", "50d");
        // Local hour 22 again, so the values expected below are tomorrow's entries 4 and 5.
        schoolDayAt(22);
        MainActivity main = launch();
        // A launch without the permission asks for fine location as its first requested
        // permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        int requests = service.requests();

        // Granting in the shadow makes the app's permission check pass; the callback is then
        // called directly, with request code 100, as the system would do.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        main.onRequestPermissionsResult(100, permissions, granted);
        Start.settle();
        assertEquals("no fix, no request", requests, service.requests());
        // The temperature stays empty because neither the postal code nor a location produced a
        // forecast.
        assertEquals("", text(main, R.id.txtActualTemp));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.96);
        fix.setLongitude(7.63);
        // The fix lies close to the coordinates serve() wrote, and a repeated callback now reads
        // it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        main.onRequestPermissionsResult(100, permissions, granted);
        Start.settle();
        assertEquals("0 °C", text(main, R.id.txtActualTemp));
        assertEquals("[ic_nebel]", Start.image(main.findViewById(R.id.mainWeatherImage)));
        assertEquals("4 °C", text(main, R.id.temperature));
        assertEquals("5 °C", text(main, R.id.temperature3));

        // With the service gone, the request by location fails and shows the same connection error
        // as a start by postal code.
        service.stop();
        main.onRequestPermissionsResult(100, permissions, granted);
        Start.settle();
        assertEquals(app.getString(R.string.errNoconnection), dialogMessage());
    }

    @Test
    public void firstStartAsksForTheNameUntilOneIsGiven() throws Exception {
        serve("59065", "Hamm", "04d");
        launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt cannot be cancelled, so a name has to be entered to dismiss it.
        assertFalse(shadowOf(prompt).isCancelable());
        EditText name = prompt.findViewById(R.id.foxEnterName);
        // Only blanks count as empty: the prompt shows errName and stays open.
        name.setText("   ");
        prompt.findViewById(R.id.btnSaveName).performClick();
        assertEquals(app.getString(R.string.errName), dialogMessage());
        assertTrue(prompt.isShowing());

        name.setText("Lena");
        prompt.findViewById(R.id.btnSaveName).performClick();
        assertFalse(prompt.isShowing());
        // The accepted name is kept in the preferences under "UserName".
        assertEquals("Lena", prefs().getString("UserName", ""));
    }

    @Test
    public void welcomeBackGreetsByTimeOfDay() throws Exception {
        serve("59065", "Hamm", "04d");
        prefs().edit().putString("UserName", "Lena").commit();
        // The pairs sit one minute on each side of two boundaries, 10:30 and 18:30, so each
        // greeting is checked right at its edge.
        String[][] greetings = {{"10:29", "Moin Lena", "[fox_name]"}, {"10:30", "Hallo Lena", "[fox_morning]"},
                {"18:29", "Mittags Lena", "[fox_evening]"}, {"18:30", "Nacht Lena", "[fox_sleep]"}};
        for (String[] greeting : greetings) {
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Near the end of a minute the test waits 5 s, so the minute cannot change between
            // computing the offset and the app reading the time.
            if (utc.get(Calendar.SECOND) > 55) Thread.sleep(5000);
            utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int wanted = Integer.parseInt(greeting[0].substring(0, 2)) * 60 + Integer.parseInt(greeting[0].substring(3));
            // The offset in minutes is brought into −720..+719. Example: 10:29 is 629 and UTC
            // 20:05 is 1205, so (629−1205+720) mod 1440 = 144, minus 720 gives −576, which is
            // GMT-09:36.
            int offset = Math.floorMod(wanted - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 720, 1440) - 720;
            // Unlike schoolDayAt, the greeting follows the JVM default time zone, so that zone is
            // changed instead of the preferences.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%s%02d:%02d",
                    offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
            launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The time is used as the assertion message, so a failure names the case it belongs
            // to.
            assertEquals(greeting[0], greeting[1], ((TextView) dialog.findViewById(R.id.welcomeBackText)).getText().toString());
            assertEquals(greeting[0], greeting[2], Start.image(dialog.findViewById(R.id.welcomeBackImage)));
        }
    }

    @Test
    public void drawerOpensTheScreensAndAddresses() throws Exception {
        serve("59065", "Hamm", "04d");
        MainActivity main = launch();
        assertEquals("Version 1.4", text(main, R.id.navigation_version));
        Object[][] screens = {{R.id.navigation_einstellungen, Settings.class},
                {R.id.navigation_datenschutz, Datenschutz.class}, {R.id.navigation_impressum, Imprint.class}};
        for (Object[] screen : screens) {
            // getNextStartedActivity() takes the intent off the queue, so each pass checks only
            // the screen its own click started.
            main.findViewById((Integer) screen[0]).performClick();
            assertEquals(((Class<?>) screen[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The web links must open with ACTION_VIEW and the contact entry with ACTION_SENDTO and a
        // mailto: URI.
        Object[][] links = {{R.id.navigation_facebook, Intent.ACTION_VIEW, "https://www.facebook.com/example.page/"},
                {R.id.navigation_youtube, Intent.ACTION_VIEW, "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"},
                {R.id.navigation_instagram, Intent.ACTION_VIEW, "https://www.instagram.com/example.account/"},
                {R.id.navigation_internetseite, Intent.ACTION_VIEW, "http://weather-app.example/"},
                {R.id.navigation_kontakt, Intent.ACTION_SENDTO, "mailto:contact@weather-app.example"}};
        for (Object[] link : links) {
            main.findViewById((Integer) link[0]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(link[1], started.getAction());
            assertEquals(Uri.parse((String) link[2]), started.getData());
        }

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press only closes the open drawer and must not finish the activity.
        main.onBackPressed();
        // Closing animates: 60 frames of 20 ms, about 1.2 s of looper time, with computeScroll()
        // driving the drawer's scroller each frame.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        // With the drawer closed, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void privacyAndImprintShowTheirText() {
        Activity privacy = Robolectric.buildActivity(Datenschutz.class).setup().get();
        // Both screens are built without an intent and need nothing but their layouts.
        assertTrue(text(privacy, R.id.datenschutzText).contains("OpenWeatherMap"));
        Activity imprint = Robolectric.buildActivity(Imprint.class).setup().get();
        assertTrue(text(imprint, R.id.imprintText).contains("contact@weather-app.example"));
    }
}
