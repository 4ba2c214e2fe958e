/*
 * Lets the user set a town, name, three school times and a birthday, and persists them in the
 * "WetterfuchsPrefsFile" preferences once the town's postal code is confirmed by a weather
 * request. onCreate loads saved values into Constants, the timestamp fields and the text fields,
 * and wires the pickers and the save button. The picker dialogs write the user's choices back into
 * the timestamp fields, which validate and the network callback then read. A save runs validate
 * first, because validate may fill savePlz/saveTown from the typed text. Only a response whose
 * "cod" is "200" writes the preferences and opens MainActivity.
 */
package de.alsalin.wetterfuchs.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.alsalin.wetterfuchs.R;
import de.alsalin.wetterfuchs.Utils.OkHttpSingleton;
import de.alsalin.wetterfuchs.Utils.Utility;
import de.alsalin.wetterfuchs.Utils.WetterfuchsDB;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Settings extends AppCompatActivity {

    private EditText get_name;
    private EditText txtErstePause;
    private EditText txtZweitePause;
    private EditText txtSchulende;
    /**
     * Package-private, unlike the other fields, and read from the network callback for the log
     * line on a successful save.
     */
    EditText txtGeburtsdatum;

    /**
     * Times of day in seconds after midnight: 34200 is 9*3600+30*60, shown as 09:30; 40500 is
     * 11:15; 47700 is 13:15. The birthday is epoch seconds; 0 means no value has been loaded yet.
     */
    long erstePauseTimestamp = 34200;
    long zweitePauseTimestamp = 40500;
    long schulendeTimestamp = 47700;
    long geburtstagTimestamp = 0;

    private boolean isValidAge, isValidDate;

    /**
     * Each one is null while no dialog is open. It is reset to null on done or cancel, so that the
     * next opening rebuilds the dialog from the current timestamp.
     */
    private Dialog dateDialog, dateTimeDialog;

    /**
     * The item-click listener uses the dropdown position as an index into this list, so its order
     * has to match the adapter's items.
     */
    public ArrayList<TownPlz> townList;

    /* Declaring the Calendar class */
    private Calendar calendar;

    ProgressBar progressBar;
    Context context;

    public CustomAutoCompleteView myAutoComplete;

    // adapter for auto-complete
    public ArrayAdapter<TownPlz> myAdapter;

    /**
     * Null until the user picks a dropdown item, validate() derives the town from typed text, or
     * the save button falls back to stored preferences.
     */
    String savePlz, saveTown;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title_text);
        toolbarText.setText(getString(R.string.menuSettings));

        context = this;

        progressBar = findViewById(R.id.progressBar);

        // Setting the default zone to UTC makes SimpleDateFormat and DateFormat.format read the
        // second counts as UTC. A stored 34200 therefore shows as 09:30 on any device, and a
        // picked birthday parses to midnight UTC.
        calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        sharedPreferences = getSharedPreferences("WetterfuchsPrefsFile", Context.MODE_PRIVATE);

        String townName = sharedPreferences.getString("townName", "");
        // An empty string means nothing is stored, so the Constants value stays in place.
        if(!townName.equalsIgnoreCase("")) Constants.USER_CITY = townName;

        String userName = sharedPreferences.getString("UserName", "");
        if(!userName.equalsIgnoreCase("")) Constants.USER_NAME = userName;

        long prefsErstePause = sharedPreferences.getLong("ErstePause", 0);
        // A stored 0 is treated as unset, so a time of exactly 00:00 would read back as the
        // default.
        if(!(prefsErstePause==0)) {
            Constants.ERSTE_PAUSE = prefsErstePause;
            erstePauseTimestamp = prefsErstePause;
        }

        long prefsZweitePause = sharedPreferences.getLong("ZweitePause", 0);
        if(!(prefsZweitePause==0)) {
            Constants.ZWEITE_PAUSE = prefsZweitePause;
            zweitePauseTimestamp = prefsZweitePause;
        }

        long prefsSchulende = sharedPreferences.getLong("Schulende", 0);
        if(!(prefsSchulende==0)) {
            Constants.SCHULENDE = prefsSchulende;
            schulendeTimestamp = prefsSchulende;
        }

        long prefsBirthday = sharedPreferences.getLong("Geburtstag", 0);
        if(!(prefsBirthday==0)) {
            Constants.USER_GEBURTSDATUM = prefsBirthday;
            geburtstagTimestamp = prefsBirthday;
        }
        else {
            // With no stored birthday, the value comes from Constants, so the field and the picker
            // still start somewhere.
            geburtstagTimestamp = Constants.USER_GEBURTSDATUM;
        }

        // initial entries for the adapter
        ArrayList<TownPlz> startList = new ArrayList<>();
        // Seed entry so the adapter has data before the text-change listener supplies real
        // matches.
        TownPlz townPlz1 = new TownPlz("Hamburg", "47783");
        startList.add(townPlz1);

        // Autocomplete
        try {
            myAutoComplete = findViewById(R.id.enterTown);
            myAutoComplete.addTextChangedListener(new CustomAutoCompleteTextChangedListener(Settings.this));
            myAdapter = new
                    ArrayAdapter<TownPlz>(this,android.R.layout.simple_dropdown_item_1line, startList);
            myAutoComplete.setAdapter(myAdapter);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // listen to user when he clicks on item in list
        myAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
            // selected.toString() gives "name plz", and that whole string is saved as the town
            // name.
            TownPlz selected = townList.get(position);
            savePlz = selected.getTownPlz();
            saveTown = selected.toString();
            myAutoComplete.clearFocus();
            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard after a pick; requireNonNull throws if the service is
            // unavailable.
            Objects.requireNonNull(in).hideSoftInputFromWindow(myAutoComplete.getWindowToken(), 0);
        });

        // set up edittext for beginning of school break
        txtErstePause = findViewById(R.id.enterErstePause);
        setText(txtErstePause, erstePauseTimestamp);
        // The lambda reads erstePauseTimestamp at click time, so the picker opens on the latest
        // chosen value.
        txtErstePause.setOnClickListener(v -> showTimePicker(txtErstePause, erstePauseTimestamp, getString(R.string.erstePauseHeader)));

        // set up edittext for end of school break
        txtZweitePause = findViewById(R.id.enterZweitePause);
        setText(txtZweitePause, zweitePauseTimestamp);
        txtZweitePause.setOnClickListener(v -> showTimePicker(txtZweitePause, zweitePauseTimestamp, getString(R.string.zweitePauseHeader)));

        // set up edittext for end of school
        txtSchulende = findViewById(R.id.enterSchulende);
        setText(txtSchulende, schulendeTimestamp);
        txtSchulende.setOnClickListener(v -> showTimePicker(txtSchulende, schulendeTimestamp, getString(R.string.schulendeHeader)));

        // edittext for user's birthday
        txtGeburtsdatum = findViewById(R.id.enterGeburtsdatum);
        setBirthdayText(txtGeburtsdatum, geburtstagTimestamp);
        txtGeburtsdatum.setOnClickListener(v -> showBirthdayPicker(txtGeburtsdatum, geburtstagTimestamp));

        // some edittext setup
        get_name = findViewById(R.id.enterName);
        Button buttonSave = findViewById(R.id.btnSaveSettings);
        // Run after the prefs were copied into Constants, so stored values appear in the fields.
        if(!(Constants.USER_CITY == null)) myAutoComplete.setText(Constants.USER_CITY);
        if(!(Constants.USER_NAME == null)) get_name.setText(Constants.USER_NAME);

        // onFocusChangeListiener, so we can delete the (e.g.) (26446) that sometimes appears
        myAutoComplete.setOnFocusChangeListener((v, hasFocus) -> {
            // On focus, if the text ends in a non-letter, the last six characters (a space and a
            // five-digit code) are cut: "Musterstadt 12345" (17 chars) becomes "Musterstadt". Text
            // shorter than six characters makes substring throw, which is caught, and the text is
            // left unchanged.
            if(myAutoComplete.hasFocus()) {
                String textToChange = myAutoComplete.getText().toString();
                if(!textToChange.equalsIgnoreCase("")) {
                    // delete the (xxxxx) from edittext
                    if (!Character.isLetter(textToChange.charAt(textToChange.length() - 1))) {
                        try {
                            String newText = textToChange.substring(0, textToChange.length() - 6);
                            myAutoComplete.setText(newText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // time for some logic when button is pressed on the activity
        buttonSave.setOnClickListener(v -> {
            // check if entered date and others are possible
            if (validate()) {

                // show a progressbar to let user see that we are waiting for server response
                progressBar.setVisibility(View.VISIBLE);

                // fall back to the saved values
                if(saveTown == null) {
                    // Fallback to the last successfully saved town when the user changed nothing
                    // in the town field.
                    String temp = sharedPreferences.getString("townName", "");
                    if (!temp.equalsIgnoreCase("")) saveTown = temp;
                }
                if(savePlz == null) {
                    String temp = sharedPreferences.getString("townPlz", "");
                    if (!temp.equalsIgnoreCase("")) savePlz = temp;
                }

                OkHttpSingleton newOkHttpSingleton = OkHttpSingleton.getsInstance(context);

                // get weather for the selected city
                String url = Constants.WEATHER_API + "weather?zip=" + savePlz + ",de&appid=YOUR_API_KEY";
                final Request request = new Request.Builder().url(url).build();

                // asynchronous network call
                newOkHttpSingleton.getClient().newCall(request).enqueue(new okhttp3.Callback() {

                    @Override
                    public void onFailure(final Call call, IOException e) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            progressBar.setVisibility(View.GONE);
                            Utility.errorDialog(context,getString(R.string.errNoconnection));
                            // Cancel the post on failure.
                            call.cancel();
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {

                        // string() reads the whole body, so it can be called only once per
                        // response.
                        String jsonData = Objects.requireNonNull(response.body()).string();
                        JSONObject jsonObject = null;

                        try {
                            jsonObject = new JSONObject(jsonData);
                            // org.json's getString converts a numeric "cod" to text, so a number
                            // 200 and a string "200" both match.
                            String cod_jsonString = jsonObject.getString("cod");

                            if(cod_jsonString.equals("200"))
                            {
                                // thats wonderful, get saved
                                Timber.e("PREFS SAVE OK: " + txtGeburtsdatum.getText().toString());

                                // apply() writes asynchronously, so it is safe to call from the
                                // worker thread before MainActivity starts.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("townName", saveTown);
                                editor.putString("townPlz", savePlz);
                                editor.putLong("ErstePause", erstePauseTimestamp);
                                editor.putLong("ZweitePause", zweitePauseTimestamp);
                                editor.putLong("Schulende", schulendeTimestamp);
                                editor.putLong("Geburtstag", geburtstagTimestamp);
                                editor.apply();

                                new Handler(Looper.getMainLooper()).post(() -> {

                                    progressBar.setVisibility(View.GONE);

                                    // open the main activity
                                    Intent launchNewIntent = new Intent(Settings.this, MainActivity.class);
                                    startActivity(launchNewIntent);
                                });
                            }
                            else {
                                // going to inform user, it seems we don't have data for this town
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    progressBar.setVisibility(View.GONE);
                                    Utility.errorDialog(context,getString(R.string.errDataTownNotFound));
                                    call.cancel();
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(() -> {
                                progressBar.setVisibility(View.GONE);
                                Utility.errorDialog(context,getString(R.string.errDataErr));
                            });
                            call.cancel();
                        }
                    }
                });

            }
        }); // end of buttonSave.onClick

    } // end of onCreate

    // show date picker (will show only date)
    private void showBirthdayPicker(EditText editText, long timestamp) {
        // When a dialog already exists it is only shown again, keeping its earlier date rather
        // than reloading from timestamp.
        if(dateDialog == null) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.DialogTheme);
            dateDialog = new Dialog(wrapper);

            dateDialog.setTitle(R.string.geburtsdatumHeader);
            dateDialog.setContentView(R.layout.date_picker);

            DatePicker dp = dateDialog.findViewById(R.id.datePicker1);
            Button button = dateDialog.findViewById(R.id.btnFertig);
            Button cancel = dateDialog.findViewById(R.id.btnAbbrechen);

            // timestamp is in seconds, so it is multiplied by 1000 for Date. Day, month and year
            // are formatted in the UTC default zone set in onCreate.
            Date dateBefore = new Date(timestamp * 1000);
            String day = (String) android.text.format.DateFormat.format("dd", dateBefore);
            String month = (String) android.text.format.DateFormat.format("MM", dateBefore);
            String year = (String) android.text.format.DateFormat.format("yyyy", dateBefore);

            // DatePicker months are zero-based, hence the -1 here and the +1 when reading back.
            dp.updateDate(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

            // setup listener for the DONE button
            button.setOnClickListener(v -> {
                Date parsedDate = null;
                String localDate = "";
                // zero-pad day and month
                if (dp.getMonth() < 10 && dp.getDayOfMonth() < 10) {
                    int helpdd = (Integer.parseInt("0" + dp.getMonth())) + 1;
                    localDate = "0" + dp.getDayOfMonth() + "." + String.format("%02d", helpdd) + "." + dp.getYear();
                }
                else {
                    String helpmm = String.format("%02d", (Integer.parseInt("0" + dp.getMonth())) + 1);
                    localDate = dp.getDayOfMonth() + "." + helpmm + "." + dp.getYear();
                }

                try {
                    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                    // The format is parsed in the default zone, UTC here, so the result is
                    // midnight UTC of that date.
                    parsedDate = format.parse(localDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                editText.setText(localDate);
                // Stored as epoch seconds, the unit onCreate and validate use for the birthday.
                geburtstagTimestamp = parsedDate.getTime() / 1000;
                dateDialog.dismiss();
                dateDialog = null;
            });

            cancel.setOnClickListener(v -> {
                dateDialog.dismiss();
                dateDialog = null;
            });

            dateDialog.show();
        }
        else {dateDialog.show();}
    }

    // show a time picker dialog
    private void showTimePicker(EditText editText, long timestamp, String title) {

        // One dialog is shared by all three time fields; the field it writes to is the editText
        // captured when it was built.
        if(dateTimeDialog == null) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.DialogTheme);
            dateTimeDialog = new Dialog(wrapper);
            // Back or a tap outside cancels it; the next field then builds its own.
            dateTimeDialog.setOnCancelListener(dialog -> dateTimeDialog = null);

            dateTimeDialog.setTitle(title);
            if(context.getResources().getBoolean(R.bool.isTablet)) dateTimeDialog.setContentView(R.layout.date_time_picker_tablet);
            else dateTimeDialog.setContentView(R.layout.date_time_picker);

            TimePicker dp = dateTimeDialog.findViewById(R.id.timePicker1);
            Button button = dateTimeDialog.findViewById(R.id.btnFertig);
            Button cancel = dateTimeDialog.findViewById(R.id.btnAbbrechen);

            dp.setIs24HourView(true);

            // get existing data and show them in corresponding time picker
            calendar.setTimeInMillis(timestamp * 1000);
            Date date = calendar.getTime();

            String time_hour = (String) android.text.format.DateFormat.format("HH", date);
            String time_minutes = (String) android.text.format.DateFormat.format("mm", date);

            // the minute picker works in steps of five minutes
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dp.setHour(Integer.parseInt(time_hour));
                // The picker's minute value is an index into 5-minute steps: 15 / 5 = 3, which
                // shows "15". Minutes not on a multiple of five round down, e.g. 17 gives index 3.
                dp.setMinute(Integer.parseInt(time_minutes) / 5);
            }
            else {
                dp.setCurrentHour(Integer.parseInt(time_hour));
                dp.setCurrentMinute(Integer.parseInt(time_minutes) / 5);
            }

            // below API 28 the hour picker is limited to 0..16;
            // the minute picker shows values in steps of five minutes
            try {
                Class<?> internalTimePickerClass;
                // Looks up the platform's internal view ids by reflection. If a field is missing,
                // the exception is caught and the picker keeps its normal ranges.
                internalTimePickerClass = Class.forName("com.android.internal.R$id");
                Field internalTimePickerMinuteField = internalTimePickerClass.getField("minute");

                if(!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
                    Field internalTimePickerHourField = internalTimePickerClass.getField("hour");
                    NumberPicker h = dp.findViewById(internalTimePickerHourField.getInt(null));
                    h.setMinValue(0);
                    h.setMaxValue(16);
                }

                NumberPicker m = dp.findViewById(internalTimePickerMinuteField.getInt(null));
                m.setMinValue(0);
                // Twelve entries, indices 0..11, shown as "00", "05" … "55".
                m.setMaxValue(12 - 1);

                List<String> displayedValues = new ArrayList<>();
                for (int i = 0; i < 60; i += 5) {
                    displayedValues.add(String.format("%02d",i));
                }
                m.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));

            } catch (Exception e) {
                e.printStackTrace();
            }

            button.setOnClickListener(v -> {
                int hours = 0;
                int min = 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hours = dp.getHour();
                    min = dp.getMinute();
                } else {
                    hours = dp.getCurrentHour();
                    min = dp.getCurrentMinute();
                }

                String hourAsString = hours + "";
                // Converts the index back to minutes: index 6 becomes 30. Together with hour 7
                // this is stored below as 7*3600+30*60 = 27000 seconds.
                String minutesAsString = (min * 5 ) + "";

                if (hourAsString.length() < 2) {hourAsString = "0" + hourAsString;}
                if (minutesAsString.length() < 2) {minutesAsString = "0" + minutesAsString;}

                editText.setText(hourAsString + ":" + minutesAsString);

                // Compares by reference to find which field opened the dialog, so each time field
                // updates only its own timestamp.
                if (editText == txtErstePause) {
                     erstePauseTimestamp = (Integer.parseInt(hourAsString)) * 60 * 60 + (Integer.parseInt(minutesAsString)) * 60;
                }
                else if (editText == txtZweitePause) {
                     zweitePauseTimestamp = (Integer.parseInt(hourAsString)) * 60 * 60 + (Integer.parseInt(minutesAsString)) * 60;
                }
                else if (editText == txtSchulende) {
                     schulendeTimestamp = (Integer.parseInt(hourAsString)) * 60 * 60 + (Integer.parseInt(minutesAsString)) * 60;
                }

                dateTimeDialog.dismiss();
                dateTimeDialog = null;

            });

            cancel.setOnClickListener(v -> {
                dateTimeDialog.dismiss();
                dateTimeDialog = null;
            });

            dateTimeDialog.show();
            if(context.getResources().getBoolean(R.bool.isTablet))dateTimeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        else {dateTimeDialog.show();}
    }


    /*
        Setup the textviews
        Textview for time
     */
    private void setText(EditText editText, long timestamp) {
        try {
            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // The timestamp is seconds after midnight, formatted in the UTC default zone, so 47700
            // shows as "13:15".
            Date date = new Date(timestamp * 1000);
            editText.setText(outputFormat.format(date));
        } catch (Exception e) {e.printStackTrace();}
    }

    // textview specifically for birthday
    private void setBirthdayText(EditText editText, long timestamp) {
        try {
            Timber.e("TIMESTAMP: " + timestamp);
            Calendar mCalendar = Calendar.getInstance();
            TimeZone mTimeZone = TimeZone.getDefault();
            int mGMTOffset = mTimeZone.getOffset(mCalendar.getTimeInMillis());
            mCalendar.add(Calendar.MILLISECOND, mGMTOffset);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            // The timestamp is epoch seconds, formatted as dd.MM.yyyy in the default zone.
            Date date = new Date(timestamp * 1000);
            editText.setText(outputFormat.format(date));
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like the back button.
        onBackPressed();
        return true;
    }

    /*
      Checks whether the edittext-fields are filled and in a proper manner:
      name field is not empty,  town is not empty, ...
    */
    private boolean validate() {
        // for the AutoCompleteTextView, check that a town with postal code was entered
        if (saveTown != null) {
            if (saveTown.trim().length() == 0) {
                Utility.errorDialog(context, getString(R.string.errTownEmpty));
                return false;
            }
        } else {
            String text = myAutoComplete.getText().toString();

            if (text.equals("")) {
                Utility.errorDialog(context, getString(R.string.errTownEmpty));
                return false;
            } else {
                // find() takes the first run of five digits anywhere in the text, e.g.
                // "Musterstadt 12345" yields "12345".
                Pattern regex = Pattern.compile("([0-9]{5})");
                Matcher matcher = regex.matcher(text);
                if (matcher.find()) {

                    WetterfuchsDB dbHelper = new WetterfuchsDB(context);

                    ArrayList<TownPlz> dbArray = dbHelper.getData(matcher.group());
                    if (dbArray == null || dbArray.isEmpty()) {
                        // does this town exist?
                        Utility.errorDialog(context, getString(R.string.errTownNotFound));
                        return false;
                    } else {
                        // savePlz/saveTown are set only for entries whose code equals the typed
                        // one, and the last matching entry wins.
                        for (TownPlz plz : dbArray) {
                            if (plz.getTownPlz().equalsIgnoreCase(matcher.group())) {
                                // save selected/entered data from user
                                savePlz = plz.getTownPlz();
                                saveTown = plz.toString();
                            }
                        }
                    }
                } else {
                    // no postal code found in the entered text
                    Utility.errorDialog(context, getString(R.string.errVague));
                    return false;
                }
            }
        }

        if (get_name.getText().toString().trim().length() == 0) {
            Utility.errorDialog(context, getString(R.string.errName));
            return false;
        }
        else {
            // The name is saved here as soon as it is non-empty, even if a later check fails.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("UserName", get_name.getText().toString());
            editor.apply();

            if (txtGeburtsdatum.getText().toString().trim().length() == 0) {
                Utility.errorDialog(context, getString(R.string.errMissingDate));
                return false;
            }

            else {
                // Current time in epoch seconds, the same unit as geburtstagTimestamp; a birthday
                // later than now is rejected.
                long mCurrentDay = (new Date().getTime()) / 1000;
                if(geburtstagTimestamp > mCurrentDay) {
                    Utility.errorDialog(context, getString(R.string.errGeburtstag));
                    return false;
                }
                // Required order is first break < second break < end of school; the defaults 34200
                // < 40500 < 47700 pass every check.
                if (erstePauseTimestamp >= zweitePauseTimestamp) {
                    // first break must be before the second break
                    Utility.errorDialog(context, getString(R.string.errErstePause));
                    return false;
                }
                if (!(schulendeTimestamp > erstePauseTimestamp && schulendeTimestamp > zweitePauseTimestamp)) {
                    Utility.errorDialog(context, getString(R.string.errZweitePause));
                    return false;
                }
                else {
                    if (zweitePauseTimestamp >= schulendeTimestamp) {
                        Utility.errorDialog(context, getString(R.string.errSchulende));
                        return false;
                    }
                }
            }
        }

        // Everything is OK, data is valid
        return true;
    }
}
