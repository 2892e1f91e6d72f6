package com.talvonia.android.edo.util;

import com.talvonia.android.edo.R;

public class WeatherUtil
{
    /**
     * Icon of a weather code of the weather service (0 clear, 1 cloudy, 2 overcast, 3-12 and 19-25 rain,
     * 13-17 and 26-28 snow, 18, 20, 29-36 and 53 fog, dust or haze).
     */
    public static int getIcon(String code, boolean day)
    {
        int value = StringUtils.toInt(code, 0);
        if(value == 0)
            return day ? R.drawable.weather_sunny : R.drawable.weather_night;
        if(value <= 2)
            return R.drawable.weather_cloudy;
        if(value == 18 || value == 20 || value >= 29)
            return R.drawable.weather_fog;
        if((value >= 13 && value <= 17) || (value >= 26 && value <= 28))
            return R.drawable.weather_snow;
        return R.drawable.weather_rain;
    }
}
