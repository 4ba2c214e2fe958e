package de.alsalin.wetterfuchs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import de.alsalin.wetterfuchs.Activities.Constants;
import de.alsalin.wetterfuchs.Activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void resetProcessState() {
        Constants.USER_NAME = null;
        Constants.WEATHER_API = "http://127.0.0.1:9/data/2.5/";
    }

    private MainActivity launch() throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Start.settle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void launcherStartShowsGermanWeekdayAndDefaultTown() throws Exception {
        String weekday = new SimpleDateFormat("EEEE", Locale.GERMANY).format(new Date());
        MainActivity main = launch();
        assertEquals(weekday, text(main, R.id.txtDayName));
        assertEquals("Hamm", text(main, R.id.txtTownName));
    }
}
