package de.alsalin.wetterfuchs.Activities;

/**
 * Values shared by the screens for the running process; the saved preferences overwrite them.
 */
public class Constants {

    /**
     * Base address of the weather service; a run against another server sets it before the first
     * request.
     */
    public static String WEATHER_API = "https://api.openweathermap.org/data/2.5/";

    // Time zone ID, filled from the preferences or the device by MainActivity.checkTimeZone
    public static String DEFAULT_TIMEZONE;

    // null until the user has chosen a town or entered a name
    public static String USER_CITY;
    public static String USER_NAME;

    // Breaks and school end in seconds since midnight: 09:30, 11:15 and 13:15
    public static long ERSTE_PAUSE = 34200;
    public static long ZWEITE_PAUSE = 40500;
    public static long SCHULENDE = 47700;

    // Birthday in seconds since the epoch: 01.01.2010
    public static long USER_GEBURTSDATUM = 1262304000;
}
