/*
 * Shows a school-day weather screen. It reads the saved town, user name, time zone and break times
 * from shared preferences, fetches a forecast list over HTTP by postal code or by last known GPS
 * position, and fills the icons, temperatures and up to five clothing hints for now, both breaks
 * and school end. Both fetch paths parse the response on the HTTP callback thread and hand each
 * view change to the main looper through Handler posts, going through getWeatherObject, getIndex,
 * checkForSeason and setIcons. The break-time fields and the time zone must be loaded before a
 * response arrives, because the callbacks read them. The GPS path starts only from the first-run
 * name dialog.
 */
package de.alsalin.wetterfuchs.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.alsalin.wetterfuchs.Model.Weather;
import de.alsalin.wetterfuchs.R;
import de.alsalin.wetterfuchs.Utils.OkHttpSingleton;
import de.alsalin.wetterfuchs.Utils.Utility;
import de.alsalin.wetterfuchs.Utils.WeatherIconHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Single screen activity that owns every view of the weather page, the navigation drawer and the
 * first-run location request; all network results are written back into its fields through
 * main-looper posts.
 */
public class MainActivity extends AppCompatActivity {

    private final static String TAG = "API";

    /**
     * Arbitrary request code passed to requestPermissions and matched again in
     * onRequestPermissionsResult so that only the location request is handled there.
     */
    private static final int REQUEST_CODE_ASK_PERMISSION = 100;
    /**
     * Created only in the first-run branch of checkUserName, so it stays null on later starts;
     * onDestroy and startLocationRequest test it for null before use.
     */
    private LocationManager mLocationManager;
    /**
     * Listener registered for GPS updates; it removes itself after the first fix, see
     * WetterFuchsLocationListener.
     */
    private LocationListener mLocationListener;

    /**
     * Activity reference captured in onCreate and reused by the network callbacks, dialogs and
     * intents.
     */
    private Context context;
    /**
     * Each of these images is paired with the progress bar of the same slot below; setIcons shows
     * the image and hides the matching bar once an icon is set.
     */
    private ImageView mainImage, first_break_image, second_break_image, after_school_image;
    /**
     * Spinners shown until setIcons fills the matching image; if a parse fails they stay visible
     * because no icon post happens.
     */
    private ProgressBar prMainImage, prFirstBreak, prSecondBreak, prAfterSchool;
    /**
     * Text views for the three slot temperatures, the slot labels, the town, the weekday and the
     * current temperature; the temperature ones are written only from main-looper posts in the
     * forecast callbacks.
     */
    private TextView today_needs, first_temp, after_temp, second_temp, first_break, second_break, after_school_break,txtTownName, dayName, txtActualTemp;
    /**
     * Five hint images filled left to right by setIcons when its needs flag is true; unused
     * positions are set to GONE in the same branch.
     */
    private ImageView t_1,t_2,t_3,t_4,t_5;

    /**
     * Hidden by the forecast callbacks once the matching break hour has passed; no code in this
     * class sets them back to VISIBLE.
     */
    private RelativeLayout firstBreakLayout, secondBreakLayout, afterSchoolLayout; //Layouts einer Pause

    /**
     * Private preferences file holding townName, townPlz, UserName, timeZone and the three break
     * keys read by getBreakTimes.
     */
    private SharedPreferences sharedPreferences;

    //Hier werden die Erste, Zweite Pause und das Schulende in Millisekunden gesavet
    private long firstBreak, secondBreak, schoolOut;

    /**
     * Final fields initialised with literals are constant expressions in Java, which lets the
     * switch in setIcons use them as case labels; callers pass one of these to pick the target
     * image slot.
     */
    private final String weather_current = "weather_current";
    private final String weather_beforeSchool = "weather_beforeSchool";
    private final String weather_firstBreak = "weather_firstBreak";
    private final String weather_secondBreak = "weather_secondBreak";
    private final String weather_afterSchool = "weather_afterSchool";

    /**
     * Order matters here: checkTown writes a default townPlz before checkForecast reads it, and
     * checkTimeZone sets Constants.DEFAULT_TIMEZONE before any forecast callback can read it.
     * onResume runs after this on every start, so break times are loaded there.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before any findViewById call below, otherwise they all return null.
        setContentView(R.layout.activity_main);

        context = MainActivity.this;

        // The same file name is used for every read and write in this class, so defaults written
        // by checkTown or checkTimeZone are seen by the next read.
        sharedPreferences = getSharedPreferences("WetterfuchsPrefsFile",MODE_PRIVATE);

        mainImage = findViewById(R.id.mainWeatherImage);
        prMainImage = findViewById(R.id.progressMainWeatherImage);

        first_break = findViewById(R.id.firstBreak);
        first_temp = findViewById(R.id.temperature);
        first_break_image = findViewById(R.id.breakImage1);
        prFirstBreak = findViewById(R.id.progressBreakImage1);

        second_break = findViewById(R.id.secondBreak);
        second_temp = findViewById(R.id.temperature2);
        second_break_image = findViewById(R.id.breakImage2);
        prSecondBreak = findViewById(R.id.progressBreakImage2);

        after_school_break = findViewById(R.id.afterSchool);
        after_temp = findViewById(R.id.temperature3);
        after_school_image = findViewById(R.id.afterSchoolImage);
        prAfterSchool = findViewById(R.id.progressAfterSchoolImage);

        today_needs = findViewById(R.id.todayNeeds);
        //Fünf Image Views, womit die passende Kleidung angezeigt wird
        t_1 = findViewById(R.id.youNeedFirst);
        t_2 = findViewById(R.id.youNeedSecond);
        t_3 = findViewById(R.id.youNeedThird);
        t_4 = findViewById(R.id.youNeedFourth);
        t_5 = findViewById(R.id.youNeedFifth);

        firstBreakLayout = findViewById(R.id.first_break_view);
        secondBreakLayout = findViewById(R.id.second_break_view);
        afterSchoolLayout = findViewById(R.id.third_break_view);
        //Hier ist der Tag
        dayName = findViewById(R.id.txtDayName);
        //Hier ist die Stadt
        txtTownName = findViewById(R.id.txtTownName);
        //Hier ist die aktuelle Temperatur
        txtActualTemp = findViewById(R.id.txtActualTemp);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle links the toolbar's navigation icon to the drawer; syncState afterwards makes
        // the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        TextView txtSettings = navigationView.findViewById(R.id.navigation_einstellungen);
        ImageView imgFacebook = navigationView.findViewById(R.id.navigation_facebook);
        ImageView imgYoutube = navigationView.findViewById(R.id.navigation_youtube);
        ImageView imgInstagram = navigationView.findViewById(R.id.navigation_instagram);
        TextView txtWebsite = navigationView.findViewById(R.id.navigation_internetseite);
        TextView txtContact = navigationView.findViewById(R.id.navigation_kontakt);
        TextView txtPrivacy = navigationView.findViewById(R.id.navigation_datenschutz);
        TextView txtImprint = navigationView.findViewById(R.id.navigation_impressum);
        TextView txtVersion = navigationView.findViewById(R.id.navigation_version);
        // The version text is passed as a format argument into the nav_version string resource.
        txtVersion.setText(getString(R.string.nav_version, "1.4"));

        // Every drawer entry first closes the drawer so that it is already shut when the user
        // comes back from the started screen.
        txtSettings.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(context, Settings.class);
            startActivity(i);
        });

        txtPrivacy.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(context, Datenschutz.class);
            startActivity(i);
        });

        txtImprint.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(context, Imprint.class);
            startActivity(i);
        });

        // External profile links open through ACTION_VIEW, so the system picks a browser or
        // matching app for the URI.
        imgFacebook.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            Uri uri = Uri.parse("https://www.facebook.com/example.page/");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        });

        imgYoutube.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            Uri uri = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        });

        imgInstagram.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            Uri uri = Uri.parse("https://www.instagram.com/example.account/");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        });

        txtWebsite.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            Uri uri = Uri.parse("http://weather-app.example/");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        });

        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps and pre-fills the
        // recipient.
        txtContact.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            Uri uri = Uri.parse("mailto:contact@weather-app.example");
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(i);
        });

        //Tag setzen
        setDay();
        //Stadt setzen
        checkTown();
        //Name checken
        checkUserName();
        //Zeitzone aus den Einstellungen laden
        checkTimeZone();
        //schaut nach Internet
        if (!checkConnection()){
            // Without a network only an error dialog is shown here; onResume checks again and
            // requests the forecast if a connection is present by then.
            Utility.errorDialog(context, getString(R.string.errNoInternet));
        }else {
            //Hier wird das Wetter überprüft (bei App Start)
            checkForecast();
        }
    }

    /**
     * Runs after onCreate and after returning from the settings screen, so changed break times and
     * town are picked up before a new forecast is requested.
     */
    @Override
    public void onResume(){
        super.onResume();
        //Hol die Pausenzeiten
        getBreakTimes();
        //Guck nach welcher Stadt gewählt wurde
        checkTown();
        //Schau nach Internet, wenn vorhanden überprüfe das Wetter
        if (checkConnection()) {
            // No error dialog on this path; a missing connection is reported only from onCreate.
            checkForecast();
        }
    }

    /**
     * Cleans up the GPS listener registered in startLocationRequest.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A listener still waiting for a GPS fix stops with the screen.
        if (mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returning true without inflating a menu keeps the options menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checke mit welcher Stadt wir die Forecast API callen
     */
    private void checkForecast() {
        // checkTown writes a default for this key only when townName is empty, so an empty result
        // is still possible if townName exists without townPlz.
        String townPLZ = sharedPreferences.getString("townPlz", "");
        //Nur wenn eine PLZ gespeichert ist
        if (!townPLZ.equalsIgnoreCase("")) {
            //Callee die Forecast API
            OkHttpSingleton okHttpSingleton = OkHttpSingleton.getsInstance(context);
            // The query uses the postal code with the country fixed to de and metric units, so the
            // temp values parsed later are in degrees Celsius.
            String FORECAST_API = Constants.WEATHER_API + "forecast?zip=" + townPLZ +",de" +"&units=metric&appid=" + "YOUR_OPENWEATHERMAP_API_KEY";
            Request request = new Request.Builder().url(FORECAST_API).build();
            Call call = okHttpSingleton.getClient().newCall(request);
            // enqueue runs the callback on an OkHttp worker thread, which is why every view change
            // below is posted to the main looper.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The error dialog needs the main thread, so it is posted rather than shown
                    // from the worker thread.
                    new Handler(Looper.getMainLooper()).post(() -> Utility.errorDialog(context,getString(R.string.errNoconnection)));
                    call.cancel();
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body can be read only once; the whole string is held for the JSON parse
                    // below.
                    String jsonResponse = response.body().string();
                    try {
                        //Bestimme die aktuelle Uhrzeit in der jeweiligen Zeitzone
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeZone(TimeZone.getTimeZone(Constants.DEFAULT_TIMEZONE));
                        // Setting the process default zone also changes what DateFormat.format,
                        // checkForSeason and later Calendar.getInstance calls see, so the break
                        // hours below are formatted in the chosen zone.
                        TimeZone.setDefault(TimeZone.getTimeZone(Constants.DEFAULT_TIMEZONE));
                        // Hour in the chosen zone that decides which branch runs: today's slots
                        // before school end, tomorrow's slots after it.
                        int actualTime = cal.get(Calendar.HOUR_OF_DAY);
                        //Uhrzeit (als Stunde, mit/ohne Enddung) abspeichern
                        Date dateActual = Utility.getActualUTCCalendar().getTime();
                        // The break fields hold milliseconds built in getBreakTimes; only their
                        // hour and minute in the default zone are used.
                        Date date1 = new Date(firstBreak);
                        Date date2 = new Date(secondBreak);
                        Date date3 = new Date(schoolOut);
                        // DateFormat.format returns a CharSequence, which is cast to String for
                        // parseInt.
                        int actualTimeInHoure = Integer.parseInt((String) DateFormat.format("HH", dateActual));
                        int firstBreakInHoure = Integer.parseInt((String) DateFormat.format("HH", date1));
                        int firstBreakInMin = Integer.parseInt((String) DateFormat.format("mm", date1));
                        int secondBreakInHoure = Integer.parseInt((String) DateFormat.format("HH", date2));
                        int secondBreakInMin = Integer.parseInt((String) DateFormat.format("mm", date2));
                        int schoolOutInHoure = Integer.parseInt((String) DateFormat.format("HH", date3));
                        int schoolOutInMin = Integer.parseInt((String) DateFormat.format("mm", date3));
                        //Bei mehr als 30 Minuten auf die nächste Stunde aufrunden
                        if (firstBreakInMin > 30) {
                            if (firstBreakInHoure == 24) {
                                firstBreakInHoure = 1;
                            } else {
                                firstBreakInHoure = firstBreakInHoure + 1;
                            }
                        }
                        if (secondBreakInMin > 30) {
                            if (secondBreakInHoure == 24) {
                                secondBreakInHoure = 1;
                            } else {
                                secondBreakInHoure = secondBreakInHoure + 1;
                            }
                        }
                        if (schoolOutInMin > 30) {
                            if (schoolOutInHoure == 24) {
                                schoolOutInHoure = 1;
                            } else {
                                schoolOutInHoure = schoolOutInHoure + 1;
                            }
                        }
                        // A body that is not JSON or has no list node throws here and is handled
                        // in the catch below, so no slot is filled.
                        JSONObject mainObj = new JSONObject(jsonResponse);
                        //List Node abspeichern
                        JSONArray jsonArray = mainObj.getJSONArray("list");
                        //First Weather Object
                        //Wetterdaten für die aktuelle Uhrzeit
                        final Weather weatherFirstObj = getWeatherObject(jsonArray, 0);
                        //Hier werden die icons gesetzt
                        setIcons(weatherFirstObj, checkForSeason(), weather_current, false);
                        //Die aktuelle Temperatur wird gesetzt und in der UI angezeigt
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // The temp string is parsed as a float and rounded: "12.6" becomes 13
                            // and "-0.4" becomes 0.
                            int actualT = Math.round(Float.valueOf(weatherFirstObj.getWeatherTemp()));
                            txtActualTemp.setText(getString(R.string.celsius,actualT));
                        });
                        //Wenn es von Uhrzeit her vor Schulende ist mache das ...
                        if (actualTime < schoolOutInHoure) {
                        //Unterscheide ob es vor der ersten Pause ist
                        if (actualTime < firstBreakInHoure) {
                            //Wetterdaten für vor der Schule (8 Uhr)
                            final Weather weatherBeforeFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, 8));
                            // This needs=true call is the one that fills the clothing hints for
                            // the morning, and its image goes into the main slot.
                            setIcons(weatherBeforeFLOObj, checkForSeason(), weather_beforeSchool, true);
                            //Wetterdaten für die erste Pause
                            final Weather weatherSecondFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, firstBreakInHoure));
                            setIcons(weatherSecondFLOObj, checkForSeason(), weather_firstBreak, false);
                            //Wetterdaten für die zweite Pause
                            final Weather weatherThirdFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, secondBreakInHoure));
                            setIcons(weatherThirdFLOObj, checkForSeason(), weather_secondBreak, false);
                            //Wetterdaten für das Schulende
                            final Weather weatherFourthFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, schoolOutInHoure));
                            setIcons(weatherFourthFLOObj, checkForSeason(), weather_afterSchool, false);
                            // Posts all three slot temperatures at once; the icon posts above were
                            // queued earlier and run first.
                            showBreakTemperatures(weatherSecondFLOObj, weatherThirdFLOObj, weatherFourthFLOObj);
                        }else if (actualTime >= firstBreakInHoure && actualTime < secondBreakInHoure){
                            //Die erste Pause ist vorbei, also ausblenden
                            new Handler(Looper.getMainLooper()).post(() -> firstBreakLayout.setVisibility(View.GONE));
                            final Weather weatherSecondFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, secondBreakInHoure));
                            // needs=true both fills the hint row and sets the second-break image
                            // from the same forecast entry.
                            setIcons(weatherSecondFLOObj, checkForSeason(), weather_secondBreak, true);
                            setIcons(weatherSecondFLOObj, checkForSeason(), weather_secondBreak, false);

                            //Wetterdaten für das Schulende
                            final Weather weatherThirdFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, schoolOutInHoure));
                            setIcons(weatherThirdFLOObj, checkForSeason(), weather_afterSchool, false);
                            //Temperaturen in der UI anzeigen
                            new Handler(Looper.getMainLooper()).post(() -> {
                                int secondTemperature = Math.round(Float.valueOf(weatherSecondFLOObj.getWeatherTemp()));
                                int thirdTemperature = Math.round(Float.valueOf(weatherThirdFLOObj.getWeatherTemp()));
                                second_temp.setText(getString(R.string.celsius,secondTemperature));
                                after_temp.setText(getString(R.string.celsius,thirdTemperature));
                            });
                        }else if (actualTime >= secondBreakInHoure){
                            //Erste und zweite Pause sind vorbei, also ausblenden
                            new Handler(Looper.getMainLooper()).post(() -> {
                                firstBreakLayout.setVisibility(View.GONE);
                                secondBreakLayout.setVisibility(View.GONE);
                            });
                            final Weather weatherSecondFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, schoolOutInHoure));
                            setIcons(weatherSecondFLOObj, checkForSeason(), weather_afterSchool, true);
                            setIcons(weatherSecondFLOObj, checkForSeason(), weather_afterSchool, false);
                            new Handler(Looper.getMainLooper()).post(() -> {
                                int afterScT = Math.round(Float.valueOf(weatherSecondFLOObj.getWeatherTemp()));
                                after_temp.setText(getString(R.string.celsius,afterScT));
                            });
                        }
                    }else {
                            // After school end the slots are taken from tomorrow: at hour 20
                            // hoursToMidnight is 4, so 8 o'clock maps to index (4+8)/3 = 4, a 10
                            // o'clock break to 4 and a 14 o'clock school end to 6.
                            int hoursToMidnight = 24 - actualTime;
                            //wetterdaten für morgen vormittag
                            final Weather weatherFirstObj1 = getWeatherObject(jsonArray, (hoursToMidnight + 8) / 3);
                            // weather_current maps to the main image, and this post is queued
                            // after the one at 344, so the main icon ends up showing tomorrow
                            // morning.
                            setIcons(weatherFirstObj1, checkForSeason(), weather_current, true);
                            //wetterdaten für morgen in der ersten pause
                            final Weather weatherFirstObj2 = getWeatherObject(jsonArray, (hoursToMidnight + firstBreakInHoure) / 3);
                            setIcons(weatherFirstObj2, checkForSeason(), weather_firstBreak, false);
                            //wetterdaten für morgen in der zweiten pause
                            final Weather weatherFirstObj3 = getWeatherObject(jsonArray, (hoursToMidnight + secondBreakInHoure) / 3);
                            setIcons(weatherFirstObj3, checkForSeason(), weather_secondBreak, false);
                            //wetterdaten für morgen nach der schule
                            final Weather weatherFirstObj4 = getWeatherObject(jsonArray, (hoursToMidnight + schoolOutInHoure) / 3);
                            setIcons(weatherFirstObj4, checkForSeason(), weather_afterSchool, false);
                            //Text auf morgen umstellen und Temperaturen anzeigen
                            new Handler(Looper.getMainLooper()).post(() -> {
                                today_needs.setText(getString(R.string.foxNeedstomorrow));
                                int firstTemperature = Math.round(Float.valueOf(weatherFirstObj2.getWeatherTemp()));
                                int secondTemperature = Math.round(Float.valueOf(weatherFirstObj3.getWeatherTemp()));
                                int afterScTemperature = Math.round(Float.valueOf(weatherFirstObj4.getWeatherTemp()));
                                first_temp.setText(getString(R.string.celsius,firstTemperature));
                                second_temp.setText(getString(R.string.celsius,secondTemperature));
                                after_temp.setText(getString(R.string.celsius,afterScTemperature));
                            });

                    }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    //Hole die Pausenzeiten
    private void getBreakTimes() {
        // Stored values are multiplied by 1000 to get Date milliseconds, so they are kept in
        // seconds: 35100 becomes 35100000.
        long epSaved = sharedPreferences.getLong("ErstePause", 0);
        // Zero means nothing was saved, and the value in Constants is used unchanged.
        if (epSaved != 0){
            // A saved value also overwrites the shared constant, so other readers of Constants see
            // the saved break time.
            Constants.ERSTE_PAUSE = epSaved;
            firstBreak = Constants.ERSTE_PAUSE * 1000;
        }else {
            firstBreak = Constants.ERSTE_PAUSE * 1000;
        }
        long zpSaved = sharedPreferences.getLong("ZweitePause", 0);
        if (zpSaved != 0){
            Constants.ZWEITE_PAUSE = zpSaved;
            secondBreak = Constants.ZWEITE_PAUSE * 1000;
        }else {
            secondBreak = Constants.ZWEITE_PAUSE * 1000;
        }
        long schulendeSaved  = sharedPreferences.getLong("Schulende", 0);
        if (schulendeSaved != 0){
            Constants.SCHULENDE = schulendeSaved;
            schoolOut = Constants.SCHULENDE * 1000;
        }else {
            schoolOut = Constants.SCHULENDE * 1000;
        }
    }

    //Temperaturen der beiden Pausen und nach der Schule in der UI anzeigen
    private void showBreakTemperatures(Weather firstBreakWeather, Weather secondBreakWeather, Weather afterSchoolWeather) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int firstTemperature = Math.round(Float.valueOf(firstBreakWeather.getWeatherTemp()));
            int secondTemperature = Math.round(Float.valueOf(secondBreakWeather.getWeatherTemp()));
            int afterScTemperature = Math.round(Float.valueOf(afterSchoolWeather.getWeatherTemp()));
            first_temp.setText(getString(R.string.celsius,firstTemperature));
            second_temp.setText(getString(R.string.celsius,secondTemperature));
            after_temp.setText(getString(R.string.celsius,afterScTemperature));
        });
    }

    //Erhalte stunden index
    private Integer getIndex(Integer currentHour, Integer targetHour) {
        // Assumes list entries three hours apart: from hour 7 to a 10 o'clock break gives (10-7)/3
        // = 1, and from hour 9 to 10 gives 1/3 = 0 by integer division.
        Integer index = (targetHour - currentHour) / 3;
        // A target earlier than the current hour would give a negative value, so it is clamped to
        // the first entry: from hour 11 to 8 gives -1, which becomes 0.
        if (index < 1) {
            index = 0;
        }
        return index;
    }

    //Hole das aktuelle JSON Object für das Wetter
    private Weather getWeatherObject(JSONArray jsonArray, Integer index) {
        JSONObject weatherObject;
        Weather weather = new Weather();
        try {
            // An index past the end of the list throws JSONException, which is caught below.
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            JSONObject jsonObjectMain = jsonObject.getJSONObject("main");
            JSONArray jsonWeatherArray = jsonObject.getJSONArray("weather");
            String itemTemp = jsonObjectMain.getString("temp");
            String itemIcon = null;
            if (jsonWeatherArray != null) {
                // Only the first element of the weather array provides the icon code.
                weatherObject = jsonWeatherArray.getJSONObject(0);
                itemIcon = weatherObject.getString("icon");
            }
            weather.setWeatherIcon(itemIcon);
            weather.setWeatherTemp(itemTemp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return weather;
    }

    //Überprüft die Jahreszeit
    private int checkForSeason() {

        int seasonT = 0;

        Calendar now = Calendar.getInstance();
        // Every month falls into one range, so 0 is never returned. The month comes from the
        // default time zone at call time.
        int currentMonth = now.get(Calendar.MONTH);
        if (currentMonth >= Calendar.MARCH && currentMonth <= Calendar.MAY) {
            seasonT = 1;
        } else if (currentMonth >= Calendar.JUNE && currentMonth <= Calendar.AUGUST) {
            seasonT = 2;
        } else if (currentMonth >= Calendar.SEPTEMBER && currentMonth <= Calendar.NOVEMBER) {
            seasonT = 3;
        } else if (currentMonth == Calendar.DECEMBER || currentMonth == Calendar.JANUARY || currentMonth == Calendar.FEBRUARY) {
            seasonT = 4;
        }
        return seasonT;
    }

    //Setzt zum Wetter passende Icons
    private void setIcons(final Weather weatherObj, final int season, final String dayTime, final boolean needs) {
        // Called from worker threads, so all view work is posted to the main looper, where posts
        // run in the order they were queued.
        new Handler(Looper.getMainLooper()).post(() -> {
            //Icon
            ImageView imgIcon = new ImageView(context);
            // Matches the icon code from the forecast entry; a code listed in no case leaves
            // imgIcon without a drawable, so the target slot is cleared and its spinner still
            // hidden.
            switch (weatherObj.getWeatherIcon()){
                case WeatherIconHelper.DAY_CLEAR_SKY:
                case WeatherIconHelper.DAY_FEW_CLOUDS:
                case WeatherIconHelper.NIGHT_CLEAR_SKY:
                case WeatherIconHelper.NIGHT_FEW_CLOUDS:
                    imgIcon.setImageResource(R.mipmap.ic_sonne);
                    // Hints change only when needs is true, and only for the seasons listed; for
                    // other seasons the five hint views keep what they showed before.
                    if (needs){
                        if (season == 1){
                            t_1.setImageResource(R.mipmap.ic_baseballmuetze);
                            t_2.setImageResource(R.mipmap.ic_sonnencreme);
                            t_3.setImageResource(R.mipmap.ic_sonnebrille);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.VISIBLE);
                            t_3.setVisibility(View.VISIBLE);
                            t_4.setVisibility(View.GONE);
                            t_5.setVisibility(View.GONE);
                        }else if (season == 2){
                            t_1.setImageResource(R.mipmap.ic_sonnencreme);
                            t_2.setImageResource(R.mipmap.ic_baseballmuetze);
                            t_3.setImageResource(R.mipmap.ic_eis);
                            t_4.setImageResource(R.mipmap.ic_sonnebrille);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.VISIBLE);
                            t_3.setVisibility(View.VISIBLE);
                            t_4.setVisibility(View.VISIBLE);
                            t_5.setVisibility(View.GONE);
                        }else if (season == 3){
                            t_1.setImageResource(R.mipmap.ic_schaal);
                            t_2.setImageResource(R.mipmap.ic_sonnebrille);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.VISIBLE);
                            t_3.setVisibility(View.GONE);
                            t_4.setVisibility(View.GONE);
                            t_5.setVisibility(View.GONE);
                        }else if (season == 4){
                            t_1.setImageResource(R.mipmap.ic_sonnebrille);
                            t_2.setImageResource(R.mipmap.ic_wintermuetze);
                            t_3.setImageResource(R.mipmap.ic_schaal);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.VISIBLE);
                            t_3.setVisibility(View.VISIBLE);
                            t_4.setVisibility(View.GONE);
                            t_5.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Cloudy codes give hints only in seasons 2 to 4; season 1 leaves the hint row as
                // it was.
                case WeatherIconHelper.DAY_SCATTERED_CLOUDS:
                case WeatherIconHelper.DAY_BROKEN_CLOUDS:
                case WeatherIconHelper.NIGHT_SCATTERED_CLOUDS:
                case WeatherIconHelper.NIGHT_BROKEN_CLOUDS:
                    imgIcon.setImageResource(R.mipmap.ic_bedeckt);
                    if (needs){
                        if (season == 2){
                            t_1.setImageResource(R.mipmap.ic_sonnencreme);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.GONE);
                            t_3.setVisibility(View.GONE);
                            t_4.setVisibility(View.GONE);
                            t_5.setVisibility(View.GONE);
                        }else if (season == 3){
                            t_1.setImageResource(R.mipmap.ic_schaal);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.GONE);
                            t_3.setVisibility(View.GONE);
                            t_4.setVisibility(View.GONE);
                            t_5.setVisibility(View.GONE);
                        }else if (season == 4){
                            t_1.setImageResource(R.mipmap.ic_wintermuetze);
                            t_2.setImageResource(R.mipmap.ic_handschuhe);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.VISIBLE);
                            t_3.setVisibility(View.GONE);
                            t_4.setVisibility(View.GONE);
                            t_5.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Snow fills all five hint positions, but only in winter (season 4).
                case WeatherIconHelper.DAY_SNOW:
                case WeatherIconHelper.NIGHT_SNOW:
                    imgIcon.setImageResource(R.mipmap.ic_schnee);
                    if (needs){
                        if (season == 4){
                            t_1.setImageResource(R.mipmap.ic_schlitten);
                            t_2.setImageResource(R.mipmap.ic_handschuhe);
                            t_3.setImageResource(R.mipmap.ic_wintermuetze);
                            t_4.setImageResource(R.mipmap.ic_stiefel);
                            t_5.setImageResource(R.mipmap.ic_schaal);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.VISIBLE);
                            t_3.setVisibility(View.VISIBLE);
                            t_4.setVisibility(View.VISIBLE);
                            t_5.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Rain shows two hints in spring and summer and four in autumn and winter.
                case WeatherIconHelper.DAY_SHOWER_RAIN:
                case WeatherIconHelper.DAY_RAIN:
                case WeatherIconHelper.NIGHT_SHOWER_RAIN:
                case WeatherIconHelper.NIGHT_RAIN:
                    imgIcon.setImageResource(R.mipmap.ic_regen);
                    if (needs){
                        if (season == 1 || season == 2){
                            t_1.setImageResource(R.mipmap.ic_stiefel);
                            t_2.setImageResource(R.mipmap.ic_regenschirm);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.VISIBLE);
                            t_3.setVisibility(View.GONE);
                            t_4.setVisibility(View.GONE);
                            t_5.setVisibility(View.GONE);
                        }else if (season == 3 || season == 4){
                            t_1.setImageResource(R.mipmap.ic_stiefel);
                            t_2.setImageResource(R.mipmap.ic_regenschirm);
                            t_3.setImageResource(R.mipmap.ic_wintermuetze);
                            t_4.setImageResource(R.mipmap.ic_schaal);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.VISIBLE);
                            t_3.setVisibility(View.VISIBLE);
                            t_4.setVisibility(View.VISIBLE);
                            t_5.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Mist changes the hints only in winter.
                case WeatherIconHelper.DAY_MIST:
                case WeatherIconHelper.NIGHT_MIST:
                    imgIcon.setImageResource(R.mipmap.ic_nebel);
                    if (needs){
                        if (season == 4){
                            t_1.setImageResource(R.mipmap.ic_schaal);
                            t_2.setImageResource(R.mipmap.ic_wintermuetze);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.VISIBLE);
                            t_3.setVisibility(View.GONE);
                            t_4.setVisibility(View.GONE);
                            t_5.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Thunderstorm hints depend on the season; each listed season shows two or three
                // of the five views.
                case WeatherIconHelper.DAY_THUNDERSTORM:
                case WeatherIconHelper.NIGHT_THUNDERSTORM:
                    imgIcon.setImageResource(R.mipmap.ic_gewitter);
                    if (needs){
                        if (season == 1 || season == 2){
                            t_1.setImageResource(R.mipmap.ic_stiefel);
                            t_2.setImageResource(R.mipmap.ic_regenschirm);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.VISIBLE);
                            t_3.setVisibility(View.GONE);
                            t_4.setVisibility(View.GONE);
                            t_5.setVisibility(View.GONE);
                        }else if (season == 3){
                            t_1.setImageResource(R.mipmap.ic_regenschirm);
                            t_2.setImageResource(R.mipmap.ic_wintermuetze);
                            t_3.setImageResource(R.mipmap.ic_stiefel);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.VISIBLE);
                            t_3.setVisibility(View.VISIBLE);
                            t_4.setVisibility(View.GONE);
                            t_5.setVisibility(View.GONE);
                        }else if (season == 4){
                            t_1.setImageResource(R.mipmap.ic_stiefel);
                            t_2.setImageResource(R.mipmap.ic_regenschirm);
                            t_3.setImageResource(R.mipmap.ic_schaal);
                            t_1.setVisibility(View.VISIBLE);
                            t_2.setVisibility(View.VISIBLE);
                            t_3.setVisibility(View.VISIBLE);
                            t_4.setVisibility(View.GONE);
                            t_5.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            // Stays -1 for an unknown dayTime key, which reaches the default case and changes no
            // image.
            int weatherType = -1;

            // A switch on a String compares with equals, so any string with the same characters as
            // one of the constant keys selects its slot.
            switch (dayTime) {
                case weather_beforeSchool:
                    weatherType = 4;
                    break;
                case weather_current:
                    weatherType = 3;
                    break;
                case weather_firstBreak:
                    weatherType = 0;
                    break;
                case weather_secondBreak:
                    weatherType = 1;
                    break;
                case weather_afterSchool:
                    weatherType = 2;
                    break;
            }
            // Slots 0 to 2 are the break and school-end images; both 3 and 4 write the main image,
            // so the current and before-school forecasts replace each other.
            switch (weatherType){
                case 0:
                    first_break_image.setImageDrawable(imgIcon.getDrawable());
                    first_break_image.setVisibility(View.VISIBLE);
                    prFirstBreak.setVisibility(View.GONE);
                    break;
                case 1:
                    second_break_image.setImageDrawable(imgIcon.getDrawable());
                    second_break_image.setVisibility(View.VISIBLE);
                    prSecondBreak.setVisibility(View.GONE);
                    break;
                case 2:
                    after_school_image.setImageDrawable(imgIcon.getDrawable());
                    after_school_image.setVisibility(View.VISIBLE);
                    prAfterSchool.setVisibility(View.GONE);
                    break;
                case 3:
                case 4:
                    mainImage.setImageDrawable(imgIcon.getDrawable());
                    mainImage.setVisibility(View.VISIBLE);
                    prMainImage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void checkUserName() {
        String userName = sharedPreferences.getString("UserName", "");
        // A saved name overrides Constants.USER_NAME; an empty saved name leaves the constant as
        // it is.
        if (!userName.equalsIgnoreCase("")){
            Constants.USER_NAME = userName;
        }
        // Only when no name is known anywhere is this treated as a first run.
        if (Constants.USER_NAME == null) {
            // The permission request is asynchronous, so startLocationRequest below does nothing
            // until the permission is granted; onRequestPermissionsResult calls it again after a
            // grant, when mLocationManager is already set.
            checkForPermissions();
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            mLocationListener = new WetterFuchsLocationListener();
            startLocationRequest();
            // Type 1 is the non-cancelable name dialog, so it can only be closed with a valid
            // name.
            final AlertDialog dialog = buildDialog(1);
            // A transparent window background lets the inflated layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
            // The dialog content exists only after show(), so the views are looked up afterwards.
            final EditText editText = dialog.findViewById(R.id.foxEnterName);
            Button btnAccept = dialog.findViewById(R.id.btnSaveName);
            btnAccept.setOnClickListener(view -> {
                // Input made only of spaces fails the trimmed length check, but a valid name is
                // stored untrimmed: " x " is saved with its spaces.
                if (editText.getText().toString().trim().length() != 0) {
                    //Registriere den eingegebenen Namen
                    Constants.USER_NAME = editText.getText().toString();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("UserName", editText.getText().toString());
                    editor.apply();
                    // Dismissed only after the name is in both Constants and preferences, so the
                    // next start takes the welcome branch.
                    dialog.dismiss();
                } else {
                    //Fall kein Name eingetragen wurde werfe eine Fehlermeldung
                    Utility.errorDialog(context, getString(R.string.errName));
                }
            });

        } else {
            //Hole die Begrüßung, wenn bereits der Name zugewiesen wurde
            final AlertDialog dialog = buildDialog(2);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
            ImageView welcomeBackImage = dialog.findViewById(R.id.welcomeBackImage);
            TextView welcomeBackText = dialog.findViewById(R.id.welcomeBackText);
            Calendar calendar = Calendar.getInstance();
            // Greeting table by local time: 00:00-10:29 one greeting, 10:30-13:59 a second,
            // 14:00-18:29 a third, 18:30-23:59 the night one.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 0 && calendar.get(Calendar.HOUR_OF_DAY) < 11) {
                //Fox Moin von 00:00-10:29 Uhr
                if (calendar.get(Calendar.HOUR_OF_DAY) == 10) {
                    if (calendar.get(Calendar.MINUTE) < 30) {
                        welcomeBackImage.setImageResource(R.mipmap.fox_name);
                        welcomeBackText.setText(String.format("%s %s", getString(R.string.foxMoin), Constants.USER_NAME));
                    } else {
                        //Fox Morning von 10:30-10:59 Uhr
                        welcomeBackImage.setImageResource(R.mipmap.fox_morning);
                        welcomeBackText.setText(String.format("%s %s", getString(R.string.foxHallo), Constants.USER_NAME));
                    }
                } else {
                    welcomeBackImage.setImageResource(R.mipmap.fox_name);
                    welcomeBackText.setText(String.format("%s %s", getString(R.string.foxMoin), Constants.USER_NAME));
                }
            } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 11 && calendar.get(Calendar.HOUR_OF_DAY) < 14) {
                //Fox Hallo von 11:00-13:59 Uhr
                welcomeBackImage.setImageResource(R.mipmap.fox_morning);
                welcomeBackText.setText(String.format("%s %s", getString(R.string.foxHallo), Constants.USER_NAME));
            } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 14 && calendar.get(Calendar.HOUR_OF_DAY) < 19) {
                //Fox Mittags von 14:00-18:29 Uhr
                if (calendar.get(Calendar.HOUR_OF_DAY) == 18) {
                    if (calendar.get(Calendar.MINUTE) < 30) {
                        welcomeBackImage.setImageResource(R.mipmap.fox_evening);
                        welcomeBackText.setText(String.format("%s %s", getString(R.string.foxMittags), Constants.USER_NAME));
                    } else {
                        //Fox Sleep von 18:30-18:59 Uhr
                        welcomeBackImage.setImageResource(R.mipmap.fox_sleep);
                        welcomeBackText.setText(String.format("%s %s", getString(R.string.foxNacht), Constants.USER_NAME));
                    }
                } else {
                    welcomeBackImage.setImageResource(R.mipmap.fox_evening);
                    welcomeBackText.setText(String.format("%s %s", getString(R.string.foxMittags), Constants.USER_NAME));
                }
            } else {
                //Fox Sleep von 19:00-23:59 Uhr
                welcomeBackImage.setImageResource(R.mipmap.fox_sleep);
                welcomeBackText.setText(String.format("%s %s", getString(R.string.foxNacht), Constants.USER_NAME));
            }
        }
    }

    //Überprüft die Internetverbindung
    private boolean checkConnection() {
        // Returns true only when an active network exists and reports itself connected; no active
        // network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    //Bestimme den jeweiligen Dialog
    private AlertDialog buildDialog(int type) {
        // Returns an uncreated-view dialog; for any type other than 1 or 2 the builder has no view
        // set.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        //1 = Name eintragen
        //2 = Willkommen
        if (type == 1) {
            View v = inflater.inflate(R.layout.dialog_enter_name, null);
            builder.setView(v);
            // Not cancelable, so back and outside taps cannot skip the name entry.
            builder.setCancelable(false);
        } else if (type == 2) {
            View v = inflater.inflate(R.layout.dialog_welcome_back, null);
            builder.setView(v);
            builder.setCancelable(true);
        }

        return builder.create();
    }

    /**
     * Makes sure Constants.DEFAULT_TIMEZONE holds a zone ID and stores the device zone on first
     * use.
     */
    private void checkTimeZone() {
        String timeZone = sharedPreferences.getString("timeZone", "");
        Constants.DEFAULT_TIMEZONE = timeZone;
        // An empty saved value means first use: the device zone ID, such as "Europe/Berlin", is
        // taken and written back so later starts read it.
        if (Constants.DEFAULT_TIMEZONE.equalsIgnoreCase("")){
            //Noch keine Zeitzone gespeichert, nimm die des Geräts
            String timeID = TimeZone.getDefault().getID();
            Constants.DEFAULT_TIMEZONE = timeID;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("timeZone",timeID);
            editor.apply();
        }
    }
    @SuppressLint("SetTextI18n")
    private void checkTown(){
        String townName = sharedPreferences.getString("townName", "");
        // On first use both townName and townPlz are written, so checkForecast has a postal code
        // even before settings were opened.
        if (townName.equalsIgnoreCase("")){
            //Stadt wenn nicht vorhanden auf Hamm mit PLZ setzen
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("townName", "Hamm 59065");
            editor.putString("townPlz", "59065");
            editor.apply();
            txtTownName.setText("Hamm");
        }else {
            //Lösche die Zahlen aus dem String.
            String townWithoutNumbers = townName.replaceAll("[\\d]","");
            txtTownName.setText(townWithoutNumbers);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void setDay(){
        Date date = Calendar.getInstance().getTime();
        // The German locale gives the full weekday name, such as "Montag", regardless of the
        // device language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.GERMANY);
        String dayName = simpleDateFormat.format(date.getTime());
        this.dayName.setText(dayName);
    }

    //Wenn noch keine Permission des Standortes vergeben wurde, erfrage diese
    private void checkForPermissions() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_PERMISSION);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {
        // Other request codes are ignored, so only the request from checkForPermissions starts
        // location updates.
        if (requestCode == REQUEST_CODE_ASK_PERMISSION) {
            // The map is prefilled as granted and then overwritten by the actual results, so the
            // lookup below never returns null for fine location.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

            // An empty result array (an interrupted request) changes nothing.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_FINE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    //Permission Granted
                    startLocationRequest();
                } else {
                    // The rationale flag tells a plain denial apart from one where the system no
                    // longer asks; both cases are only logged.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Timber.e("Denied");
                    } else {
                        Timber.e("Always Denied");
                    }
                }
            }
        }
    }
    /**
     * Listener that stops further updates once any location arrives; the forecast itself uses only
     * the last known location read in startLocationRequest.
     */
    private class WetterFuchsLocationListener implements LocationListener {

        /**
         * Removing updates on the first fix means the 500 m distance filter matters only until
         * that fix.
         */
        @Override
        public void onLocationChanged(@NonNull Location location) {
            //Disable the Location Listener when got location
            mLocationManager.removeUpdates(mLocationListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {

        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {

        }
    }
    @SuppressLint("MissingPermission")
    private void startLocationRequest() {
        // Both the manager and the permission are checked, so calling this before checkUserName
        // set the manager, or before a grant, does nothing.
        if (mLocationManager != null && ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // Minimum time 0 ms and minimum distance 500 m between GPS updates.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,500,mLocationListener);
            // The last known fix may be null on a device with no GPS history; getLocationForecast
            // then only logs.
            getLocationForecast(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
    }

    /**
     * Same slot logic as checkForecast, but queried by latitude and longitude, and it also reads
     * the city node of the response.
     */
    private void getLocationForecast(Location lastKnownLocation) {
        if (lastKnownLocation != null){
            Timber.e("START RECEIVING FORECAST THROUGH LOCATION REQUEST\nLAT: "+lastKnownLocation.getLatitude()+"\nLONG: "+lastKnownLocation.getLongitude());
            OkHttpSingleton okHttpSingleton = OkHttpSingleton.getsInstance(context);
            // Coordinates are appended as plain doubles, with metric units so temperatures are in
            // degrees Celsius.
            String FORECAST_API = Constants.WEATHER_API + "forecast?lat=" + lastKnownLocation.getLatitude() + "&lon=" + lastKnownLocation.getLongitude() + "&units=metric&appid=" + "YOUR_OPENWEATHERMAP_API_KEY";
            Request request = new Request.Builder().url(FORECAST_API).build();
            Call call = okHttpSingleton.getClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    new Handler(Looper.getMainLooper()).post(() -> Utility.errorDialog(context,getString(R.string.errNoconnection)));
                    call.cancel();
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                    // Read once and then logged in full before parsing.
                    String jsonResponse = response.body().string();
                    Timber.e("GPS FORECAST "+jsonResponse);
                    try {
                        //Bestimme die aktuelle Uhrzeit in der jeweiligen Zeitzone
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeZone(TimeZone.getTimeZone(Constants.DEFAULT_TIMEZONE));
                        TimeZone.setDefault(TimeZone.getTimeZone(Constants.DEFAULT_TIMEZONE));
                        int actualTime = cal.get(Calendar.HOUR_OF_DAY);
                        //Uhrzeit (als Stunde, mit/ohne Enddung) abspeichern
                        Date dateActual = Utility.getActualUTCCalendar().getTime();
                        Date date1 = new Date(firstBreak);
                        Date date2 = new Date(secondBreak);
                        Date date3 = new Date(schoolOut);
                        int actualTimeInHoure = Integer.parseInt((String) DateFormat.format("HH", dateActual));
                        int firstBreakInHoure = Integer.parseInt((String) DateFormat.format("HH", date1));
                        int firstBreakInMin = Integer.parseInt((String) DateFormat.format("mm", date1));
                        int secondBreakInHoure = Integer.parseInt((String) DateFormat.format("HH", date2));
                        int secondBreakInMin = Integer.parseInt((String) DateFormat.format("mm", date2));
                        int schoolOutInHoure = Integer.parseInt((String) DateFormat.format("HH", date3));
                        int schoolOutInMin = Integer.parseInt((String) DateFormat.format("mm", date3));
                        //Bei mehr als 30 Minuten auf die nächste Stunde aufrunden
                        if (firstBreakInMin > 30) {
                            if (firstBreakInHoure == 24) {
                                firstBreakInHoure = 1;
                            } else {
                                firstBreakInHoure = firstBreakInHoure + 1;
                            }
                        }
                        if (secondBreakInMin > 30) {
                            if (secondBreakInHoure == 24) {
                                secondBreakInHoure = 1;
                            } else {
                                secondBreakInHoure = secondBreakInHoure + 1;
                            }
                        }
                        if (schoolOutInMin > 30) {
                            if (schoolOutInHoure == 24) {
                                schoolOutInHoure = 1;
                            } else {
                                schoolOutInHoure = schoolOutInHoure + 1;
                            }
                        }
                        JSONObject mainObj = new JSONObject(jsonResponse);
                        //List Node abspeichern
                        JSONArray jsonArray = mainObj.getJSONArray("list");
                        //Stadt Node abpseichern
                        JSONObject jsonObjectCity = mainObj.getJSONObject("city");
                        //First Weather Object
                        //Wetterdaten für die aktuelle Uhrzeit
                        final Weather weatherFirstObj = getWeatherObject(jsonArray, 0);
                        //Hier werden die icons gesetzt
                        setIcons(weatherFirstObj, checkForSeason(), weather_current, false);
                        //Die aktuelle Temperatur wird gesetzt und in der UI angezeigt
                        new Handler(Looper.getMainLooper()).post(() -> {
                            int actualT = Math.round(Float.valueOf(weatherFirstObj.getWeatherTemp()));
                            txtActualTemp.setText(getString(R.string.celsius,actualT));
                        });
                        //Wenn es von der Uhrzeit her vor Schulende ist mache das
                        if (actualTime < schoolOutInHoure) {
                            //Falls es von dem Uhrzeit vor der ersten Pause ist abspeichern
                             if (actualTime < firstBreakInHoure) {
                                //Wetterdaten für vor der Schule (8 Uhr)
                                final Weather weatherBeforeFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, 8));
                                setIcons(weatherBeforeFLOObj, checkForSeason(), weather_beforeSchool, true);
                                //Wetterdaten für die erste Pause
                                final Weather weatherSecondFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, firstBreakInHoure));
                                setIcons(weatherSecondFLOObj, checkForSeason(), weather_firstBreak, false);
                                //Wetterdaten für die zweite Pause
                                final Weather weatherThirdFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, secondBreakInHoure));
                                setIcons(weatherThirdFLOObj, checkForSeason(), weather_secondBreak, false);
                                //Wetterdaten für das Schulende
                                final Weather weatherFourthFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, schoolOutInHoure));
                                setIcons(weatherFourthFLOObj, checkForSeason(), weather_afterSchool, false);
                                showBreakTemperatures(weatherSecondFLOObj, weatherThirdFLOObj, weatherFourthFLOObj);
                            } else if (actualTime >= firstBreakInHoure && actualTime < secondBreakInHoure) {
                                new Handler(Looper.getMainLooper()).post(() -> firstBreakLayout.setVisibility(View.GONE));
                                final Weather weatherSecondFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, secondBreakInHoure));
                                setIcons(weatherSecondFLOObj, checkForSeason(), weather_secondBreak, true);
                                setIcons(weatherSecondFLOObj, checkForSeason(), weather_secondBreak, false);
                                //Wetterdaten für das Schulende
                                final Weather weatherThirdFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, schoolOutInHoure));
                                setIcons(weatherThirdFLOObj, checkForSeason(), weather_afterSchool, false);
                                //Temperaturen in der UI anzeigen
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    int secondTemperature = Math.round(Float.valueOf(weatherSecondFLOObj.getWeatherTemp()));
                                    int thirdTemperature = Math.round(Float.valueOf(weatherThirdFLOObj.getWeatherTemp()));
                                    second_temp.setText(getString(R.string.celsius,secondTemperature));
                                    after_temp.setText(getString(R.string.celsius,thirdTemperature));
                                });
                            }else if (actualTime >= secondBreakInHoure){
                                //Erste und zweite Pause sind vorbei, also ausblenden
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    firstBreakLayout.setVisibility(View.GONE);
                                    secondBreakLayout.setVisibility(View.GONE);
                                });
                                final Weather weatherSecondFLOObj = getWeatherObject(jsonArray, getIndex(actualTimeInHoure, schoolOutInHoure));
                                setIcons(weatherSecondFLOObj, checkForSeason(), weather_afterSchool, true);
                                setIcons(weatherSecondFLOObj, checkForSeason(), weather_afterSchool, false);
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    int afterScT = Math.round(Float.valueOf(weatherSecondFLOObj.getWeatherTemp()));
                                    after_temp.setText(getString(R.string.celsius,afterScT));
                                });
                            }
                        }else {
                            // Tomorrow's slots use the same index arithmetic as checkForecast: at
                            // hour 22 hoursToMidnight is 2 and 8 o'clock maps to (2+8)/3 = 3.
                            int hoursToMidnight = 24 - actualTime;
                            //wetterdaten für morgen vormittag
                            final Weather weatherFirstObj1 = getWeatherObject(jsonArray, (hoursToMidnight + 8) / 3);
                            setIcons(weatherFirstObj1, checkForSeason(), weather_current, true);
                            //wetterdaten für morgen in der ersten pause
                            final Weather weatherFirstObj2 = getWeatherObject(jsonArray, (hoursToMidnight + firstBreakInHoure) / 3);
                            setIcons(weatherFirstObj2, checkForSeason(), weather_firstBreak, false);
                            //wetterdaten für morgen in der zweiten pause
                            final Weather weatherFirstObj3 = getWeatherObject(jsonArray, (hoursToMidnight + secondBreakInHoure) / 3);
                            setIcons(weatherFirstObj3, checkForSeason(), weather_secondBreak, false);
                            //wetterdaten für morgen nach der schule
                            final Weather weatherFirstObj4 = getWeatherObject(jsonArray, (hoursToMidnight + schoolOutInHoure) / 3);
                            setIcons(weatherFirstObj4, checkForSeason(), weather_afterSchool, false);
                            //UI Zeug
                            new Handler(Looper.getMainLooper()).post(() -> {
                                today_needs.setText(getString(R.string.foxNeedstomorrow));
                                //Temperaturen in der UI anzeigen
                                int firstTemperature = Math.round(Float.valueOf(weatherFirstObj2.getWeatherTemp()));
                                int secondTemperature = Math.round(Float.valueOf(weatherFirstObj3.getWeatherTemp()));
                                int afterScTemperature = Math.round(Float.valueOf(weatherFirstObj4.getWeatherTemp()));
                                first_temp.setText(getString(R.string.celsius,firstTemperature));
                                second_temp.setText(getString(R.string.celsius,secondTemperature));
                                after_temp.setText(getString(R.string.celsius,afterScTemperature));
                            });
                        }

                        // The city ID and name are only read and logged; they change no view.
                        int city_id = jsonObjectCity.getInt("id");
                        String city_name = jsonObjectCity.getString("name");
                        Timber.e("CITY: "+city_name);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
        }else {
            // No fix means no request; this path offers no retry.
            Timber.e("Last known Location was null.");
        }
    }
}
