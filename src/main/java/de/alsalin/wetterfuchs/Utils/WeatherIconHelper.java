/*
 * Defines the icon codes as string constants, a two-digit condition number followed by d for the
 * day set or n for the night set.
 */
package de.alsalin.wetterfuchs.Utils;

public class WeatherIconHelper {

    public static final String DAY_CLEAR_SKY = "01d";
    public static final String DAY_FEW_CLOUDS = "02d";
    public static final String DAY_SCATTERED_CLOUDS = "03d";
    public static final String DAY_BROKEN_CLOUDS = "04d";
    public static final String DAY_SHOWER_RAIN = "09d";
    public static final String DAY_RAIN = "10d";
    public static final String DAY_THUNDERSTORM = "11d";
    public static final String DAY_SNOW = "13d";
    public static final String DAY_MIST = "50d";
    /**
     * Night codes reuse the day numbers with n in place of d, so 10d and 10n share the rain
     * condition.
     */
    public static final String NIGHT_CLEAR_SKY = "01n";
    public static final String NIGHT_FEW_CLOUDS = "02n";
    public static final String NIGHT_SCATTERED_CLOUDS = "03n";
    public static final String NIGHT_BROKEN_CLOUDS = "04n";
    public static final String NIGHT_SHOWER_RAIN = "09n";
    public static final String NIGHT_RAIN = "10n";
    public static final String NIGHT_THUNDERSTORM = "11n";
    public static final String NIGHT_SNOW = "13n";
    public static final String NIGHT_MIST = "50n";
}
