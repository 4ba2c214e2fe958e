/*
 * The order of steps matters. The API base is pointed at a local WeatherService and an optional
 * town is written to the preferences, both before the activity is built. Only then does setup()
 * run the activity, after which settle() waits for the HTTP calls to end. settle, clothing and the
 * View overload of image are public and static because MainActivityTest and SettingsTest reuse
 * them to wait for the app and to read images.
 */
package de.alsalin.wetterfuchs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.alsalin.wetterfuchs.Activities.Constants;
import de.alsalin.wetterfuchs.Activities.MainActivity;
import de.alsalin.wetterfuchs.Utils.OkHttpSingleton;
import de.alsalin.wetterfuchs.Utils.WetterfuchsDB;

import java.nio.file.Path;

import okhttp3.Dispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.WeatherService;

/**
 * The app's host: starts MainActivity under Robolectric as the launcher does, against the weather
 * stand-in, and prints what the main screen shows.
 * mvn -B test -Dtest=Start [-Dplz=48143] [-Dweather.data=stubs/weather.csv]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The actual port is read back through port(), so the API base below matches wherever the
        // service listens.
        WeatherService service = new WeatherService(Path.of(System.getProperty("weather.data", "stubs/weather.csv")), 0);
        // This has to precede buildActivity, because setup() already starts the first forecast
        // request, which settle() then waits for.
        Constants.WEATHER_API = "http://127.0.0.1:" + service.port() + "/data/2.5/";
        Context app = RuntimeEnvironment.getApplication();
        String plz = System.getProperty("plz", "");
        // Without -Dplz the preferences stay as they are. With it, the name found for the postal
        // code is stored in the same "Town PLZ" form that the settings dropdown writes, and
        // commit() makes it readable before MainActivity starts.
        if (!plz.isEmpty()) {
            app.getSharedPreferences("WetterfuchsPrefsFile", Context.MODE_PRIVATE).edit()
                    .putString("townName", new WetterfuchsDB(app).getTownNameFromPLZ(plz) + " " + plz)
                    .putString("townPlz", plz).commit();
        }
        // The launcher intent gives MainActivity the same intent a start from the home screen
        // would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Reading views right after setup() would show the screen before any forecast response had
        // been applied.
        settle();
        System.out.println("Wochentag:        " + text(main, R.id.txtDayName));
        System.out.println("Stadt:            " + text(main, R.id.txtTownName));
        System.out.println("Jetzt:            " + text(main, R.id.txtActualTemp) + " " + image(main, R.id.mainWeatherImage));
        System.out.println(text(main, R.id.todayNeeds) + " " + clothing(main));
        // Each row lists a card's container, label, temperature and image ids, in the order in
        // which they are read below.
        int[][] cards = {{R.id.first_break_view, R.id.firstBreak, R.id.temperature, R.id.breakImage1},
                {R.id.second_break_view, R.id.secondBreak, R.id.temperature2, R.id.breakImage2},
                {R.id.third_break_view, R.id.afterSchool, R.id.temperature3, R.id.afterSchoolImage}};
        for (int[] card : cards) {
            // A hidden card stands for a break that has already passed, so its possibly stale
            // temperature is not printed.
            boolean shown = main.findViewById(card[0]).getVisibility() == View.VISIBLE;
            System.out.println(String.format("%-18s", text(main, card[1]) + ":")
                    + (shown ? text(main, card[2]) + " " + image(main, card[3]) : "(vorbei)"));
        }
        // getLatestDialog() is null when no dialog was ever created, and a dismissed one is
        // skipped. A dialog without welcomeBackText is taken to be the name prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView greeting = dialog.findViewById(R.id.welcomeBackText);
            System.out.println("Dialog:           " + (greeting != null
                    ? greeting.getText() + " " + image(dialog.findViewById(R.id.welcomeBackImage))
                    : "Namenseingabe"));
        }
        service.stop();
    }

    /** Waits until the app's weather requests have finished, then runs what they posted. */
    public static void settle() throws InterruptedException {
        Dispatcher dispatcher = OkHttpSingleton.getsInstance(RuntimeEnvironment.getApplication()).getClient().dispatcher();
        // The loop polls at most 500 times 10 ms, about 5 seconds, and then continues even if
        // calls are still pending.
        for (int i = 0; i < 500 && dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0; i++) {
            Thread.sleep(10);
        }
        // Idling only after the wait matters: done earlier, the responses would not yet have
        // posted their view updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        // The cast assumes the id belongs to a TextView; unlike MainActivityTest.text, nothing is
        // trimmed.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String image(Activity activity, int id) {
        return image(activity.findViewById(id));
    }

    /** The visible items of the clothing row. */
    public static String clothing(Activity activity) {
        // Slots are joined in a fixed order, and hidden slots add nothing, so a row with only the
        // first and third items visible prints "[a][c]".
        return image(activity, R.id.youNeedFirst) + image(activity, R.id.youNeedSecond) + image(activity, R.id.youNeedThird)
                + image(activity, R.id.youNeedFourth) + image(activity, R.id.youNeedFifth);
    }

    /** The name of the image a visible ImageView shows, in brackets. */
    public static String image(View view) {
        ImageView imageView = (ImageView) view;
        // Returning "" for hidden or empty views lets absent items drop out of concatenations such
        // as clothing().
        if (imageView.getVisibility() != View.VISIBLE || imageView.getDrawable() == null) return "";
        // The shadow remembers the resource id the drawable was loaded from, and
        // getResourceEntryName turns it into the file name, e.g. "ic_regen".
        int res = shadowOf(imageView.getDrawable()).getCreatedFromResId();
        return "[" + imageView.getResources().getResourceEntryName(res) + "]";
    }
}
