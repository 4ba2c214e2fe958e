package de.alsalin.wetterfuchs.Model;

/**
 * One forecast entry: the temperature and the icon code as the weather service sends them.
 */
public class Weather {

    private String weatherTemp;
    private String weatherIcon;

    public String getWeatherTemp() {
        return weatherTemp;
    }

    public void setWeatherTemp(String weatherTemp) {
        this.weatherTemp = weatherTemp;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }
}
