/*
 * Shows one day's solunar data: the moon phase image, phase text and illumination computed locally
 * from the date, plus sun and moon rise and set times and the derived moon overhead, underfoot,
 * major and minor periods taken from a cached daily forecast. onCreateView turns the day-offset
 * argument into a date and calls showMoon, then requestDaily looks up the forecast for the
 * application's default location. The listener picks the forecast entry whose weekday matches the
 * tab, stores the neighbouring entries' moonrise and moonset in fields, and then calls setView or
 * setNoView. setView derives overhead and underfoot from rise and set, and the calc methods turn
 * those times into formatted windows.
 */
package com.draronor.turkeyhunt.solunar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;
import com.draronor.turkeyhunt.utils.ISO8601;
import com.draronor.turkeyhunt.utils.JulianDay;
import com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather.DailyForecastData;
import com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather.DailyWeather;
import com.draronor.turkeyhunt.weather.accuweather.request.AWDailyWeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.MySpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements UpdateableFragment through update(), which reruns refresh() to look up the forecast
 * again for the current default location.
 */
public class SolunarFragment extends Fragment implements UpdateableFragment {

    /**
     * Argument key for the day offset from today; onCreateView adds it to the current date, and
     * onRequestSuccess also uses it to pick the matching label in SolunarActivity1.tabs.
     */
    public static final String ARG_INDEX = "DAY";
    /**
     * Argument key read into OFFSET in onCreateView; it defaults to 0 when absent.
     */
    public static final String ARG_OFFSET = "OFFSET";

    static final int DATE_DIALOG_ID = 999;

    /**
     * Date of the displayed day, with month 1-based (Calendar month plus one), in the form MoonAge
     * and JulianDay receive it.
     */
    int year, month, day;
    ImageView ivLunar;
    TextView tvDisplayDate;
    private TextView tvMoonrise, tvMoonset, tvSunrise, tvSunset, tvMoonphase, tvOverhead, tvUnderfoot;
    private TextView tvAMMajor, tvAMMinor, tvPMMajor, tvPMMinor;
    MoonAge moonAge;
    private DailyWeather dw;

    /**
     * Created with the fragment but only started in onStart and told to stop in onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(MySpiceService.class);

    String imageFileName;

    private LocationModel defaultLocation;
    private int index = 0;

    /**
     * Raw forecast strings: the moonrise of the entry before the matched one and the moonset of
     * the entry after it. setView uses them when the moon does not both rise and set on the
     * matched day.
     */
    private String prevMoonRise;
    private String nextMoonSet;

    /**
     * Shared pattern for every displayed time; it carries no year, so Dates parsed with it fall in
     * 1970 by SimpleDateFormat's default.
     */
    DateFormat formatter = new SimpleDateFormat("MMM dd, h:mm a");

    /**
     * True when the current entry has a usable moonrise or moonset; setView clears one when the
     * value is null or fails to format, and the pair selects how overhead is computed.
     */
    private boolean flagMoonRise = true;
    private boolean flagMoonSet = true;
    private int OFFSET = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LinearLayout soLunarFragment =
                (LinearLayout) inflater.inflate(R.layout.solunar_fragment, container, false);

        ivLunar = (ImageView) soLunarFragment.findViewById(R.id.ivLunar);
        tvDisplayDate = (TextView) soLunarFragment.findViewById(R.id.tvDisplayDate);
        tvMoonphase = (TextView) soLunarFragment.findViewById(R.id.tvMoonphase);
        tvSunrise = (TextView) soLunarFragment.findViewById(R.id.tvSunrise);
        tvSunset = (TextView) soLunarFragment.findViewById(R.id.tvSunset);
        tvMoonrise = (TextView) soLunarFragment.findViewById(R.id.tvMoonrise);
        tvMoonset = (TextView) soLunarFragment.findViewById(R.id.tvMoonset);
        tvOverhead = (TextView) soLunarFragment.findViewById(R.id.tvOverhead);
        tvUnderfoot = (TextView) soLunarFragment.findViewById(R.id.tvUnderfoot);
        tvAMMinor = (TextView) soLunarFragment.findViewById(R.id.tvAMMinor);
        tvAMMajor = (TextView) soLunarFragment.findViewById(R.id.tvAMMajor);
        tvPMMinor = (TextView) soLunarFragment.findViewById(R.id.tvPMMinor);
        tvPMMajor = (TextView) soLunarFragment.findViewById(R.id.tvPMMajor);

        Calendar cal = Calendar.getInstance();
        // Arguments must have been set on the fragment, otherwise getArguments() returns null and
        // this line throws.
        index = getArguments().getInt(ARG_INDEX, 0);
        OFFSET = getArguments().getInt(ARG_OFFSET, 0);

        // Calendar.add rolls over month and year, so index 2 on the 30th of a 31-day month lands
        // on the 1st of the next month.
        cal.add(Calendar.DAY_OF_MONTH, index);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        // Phase image, phase text and illumination come from the date alone, so they show even
        // when no forecast data arrives.
        showMoon();
        defaultLocation = ((HSGlobal) getActivity().getApplication()).getDefaultLocation();
        // Without a default location no lookup is made and the sun and moon fields keep whatever
        // the layout sets.
        if (defaultLocation != null) {
            requestDaily(defaultLocation.getLocationKey());
        }
        return soLunarFragment;
    }

    /**
     * Fills the phase image and text from MoonAge for the stored date, then the illumination
     * percentage.
     */
    private void showMoon() {
        moonAge = new MoonAge(day, month, year);
        int imageResId = moonAge.getImageResource();
        ivLunar.setImageResource(imageResId);
        tvDisplayDate.setText(moonAge.getPhaseText());
        moonIllumination();
    }

    /**
     * Any exception from the calculation is swallowed, leaving tvMoonphase unchanged.
     */
    private void moonIllumination() {
        try {
            JulianDay j = new JulianDay(year, month, day);
            Moon m = new Moon(j);
            int ip = m.illuminatedPercentage();
            tvMoonphase.setText(ip + "%");
        } catch (Exception e) {
        }

    }

    /**
     * Puts the placeholder into all ten sun and moon fields; the phase image, text and
     * illumination stay as showMoon set them.
     */
    private void setNoView() {
        String NA = "--/--";
        tvMoonrise.setText(NA);
        tvMoonset.setText(NA);
        tvSunrise.setText(NA);
        tvSunset.setText(NA);
        tvOverhead.setText(NA);
        tvUnderfoot.setText(NA);
        tvAMMinor.setText(NA);
        tvPMMinor.setText(NA);
        tvAMMajor.setText(NA);
        tvPMMajor.setText(NA);
    }

    /**
     * Fills the sun and moon fields from forecast entry index. Each value starts as the
     * placeholder and is replaced only when formatting and parsing succeed, so a failure leaves
     * just that field and those derived from it as placeholders. Times are formatted to text, then
     * parsed back with formatter into Dates, from which overhead, underfoot and the four periods
     * are derived.
     */
    private void setView(int index) {

        // Missing data or an out-of-range index returns without touching the views, so they keep
        // their previous text.
        if (dw == null || index < 0 || index >= dw.DailyForecasts.length) return;

        DailyForecastData df = dw.DailyForecasts[index];

        String dwMoonrise = "--/--";
        String dwMoonset = "--/--";
        String dwSunrise = "--/--";
        String dwSunset = "--/--";
        String dwMoonOverhead = "--/--";
        String dwMoonUnderfoot = "--/--";
        String dwAMMinor = "--/--";
        String dwPMMinor = "--/--";
        String dwAMMajor = "--/--";
        String dwPMMajor = "--/--";
        // Neighbour-day times start null rather than as the placeholder; parsing null throws, is
        // caught, and leaves the Date null as well.
        String dwPrevMoonrise = null;
        String dwNextMoonset = null;

        if (dw.DailyForecasts[index] == null) return;

        // the flags describe the current forecast entry only
        flagMoonRise = true;
        flagMoonSet = true;

        try {
            dwSunrise = ISO8601.toFormatted(df.Sun.Rise);
        } catch (Exception e) {
        }
        try {
            dwSunset = ISO8601.toFormatted(df.Sun.Set);
        } catch (Exception e) {
        }
        try {
            if (df.Moon.Rise != null) {
                dwMoonrise = ISO8601.toFormatted(df.Moon.Rise);
            } else {
                flagMoonRise = false;
                dwMoonrise = "--/--";
            }
        } catch (Exception e) {
            flagMoonRise = false;
            dwMoonrise = "--/--";
        }
        try {
            if (df.Moon.Set != null) {
                dwMoonset = ISO8601.toFormatted(df.Moon.Set);
            } else {
                flagMoonSet = false;
                dwMoonset = "--/--";
            }
        } catch (Exception e) {
            flagMoonSet = false;
            dwMoonset = "--/--";
        }
        try {
            // prevMoonRise and nextMoonSet are filled in onRequestSuccess before setView is
            // called. They are null at the first and last entries.
            if (prevMoonRise != null) {
                dwPrevMoonrise = ISO8601.toFormatted(prevMoonRise);
            }
        } catch (Exception e) {
        }
        try {
            if (nextMoonSet != null) {
                dwNextMoonset = ISO8601.toFormatted(nextMoonSet);
            }
        } catch (Exception e) {
        }

        // Parsing a placeholder fails and leaves the Date null, which the branches below test.
        Date moonrise = null;
        try {
            moonrise = formatter.parse(dwMoonrise);
        } catch (Exception e) {
        }
        // One Calendar is reused for every step below; each use starts with setTime, so no state
        // carries over between steps.
        Calendar cal = Calendar.getInstance();
        Date moonset = null;
        try {
            moonset = formatter.parse(dwMoonset);
        } catch (Exception e) {
        }

        Date prevMoonrise = null;
        try {
            prevMoonrise = formatter.parse(dwPrevMoonrise);
        } catch (Exception e) {
        }
        Date nextMoonset = null;
        try {
            nextMoonset = formatter.parse(dwNextMoonset);
        } catch (Exception e) {
        }

        Date moonoverhead = null;
        Date moonunderfoot = null;

//----------------------------------------------------------------------------------------
        if (flagMoonRise && flagMoonSet) {//Regular day - Moon rise and Moon set
            try {
                long averageMillis = (moonset.getTime() + moonrise.getTime() + 60000) / 2;
                moonoverhead = new Date(averageMillis);
                dwMoonOverhead = formatter.format(moonoverhead);
                cal.setTime(moonoverhead);
                cal.add(Calendar.HOUR, 12);
                cal.add(Calendar.MINUTE, 25);//add 12 hours and 25 minutes
                moonunderfoot = cal.getTime();
                dwMoonUnderfoot = formatter.format(moonunderfoot);
            } catch (Exception e) {
                dwMoonOverhead = "--/--";
                dwMoonUnderfoot = "--/--";
                moonoverhead = null;
                moonunderfoot = null;
            }

            // The rise decides the split: a morning rise gives the AM minor around the rise and
            // the PM minor around the set, and an afternoon rise the reverse. moonrise can still
            // be null here when its text failed to parse.
            if (moonrise != null) {
                cal.setTime(moonrise);
                if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                    dwAMMinor = calcAMMinor(moonrise);
                    if (moonset != null) {
                        dwPMMinor = calcPMMinor(moonset);
                    }
                } else {
                    dwPMMinor = calcPMMinor(moonrise);
                    if (moonset != null) {
                        dwAMMinor = calcPMMinor(moonset);
                    }
                }
            } else {
                // With only a set, it fills the minor field of whichever half of the day the set
                // falls in.
                if (moonset != null) {
                    cal.setTime(moonset);
                    if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                        dwAMMinor = calcPMMinor(moonset);
                    } else {
                        dwPMMinor = calcPMMinor(moonset);
                    }
                }
            }
        } else if (flagMoonRise && !flagMoonSet) {//day x starting with moonrise and ending in the morning of next day
            try {
                long averageMillis = (nextMoonset.getTime() + moonrise.getTime() + 60000) / 2;
                moonoverhead = new Date(averageMillis);
                dwMoonOverhead = formatter.format(moonoverhead);
                cal.setTime(moonoverhead);
                cal.add(Calendar.HOUR, 12);
                cal.add(Calendar.MINUTE, 25);//add 12 hours and 25 minutes
                moonunderfoot = cal.getTime();
                dwMoonUnderfoot = formatter.format(moonunderfoot);
            } catch (Exception e) {
                dwMoonOverhead = "--/--";
                dwMoonUnderfoot = "--/--";
                moonoverhead = null;
                moonunderfoot = null;
            }
            // Only the rise gets a minor period; the other half is assigned the placeholder it
            // already holds.
            if (moonrise != null) {
                cal.setTime(moonrise);
                if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                    dwAMMinor = calcAMMinor(moonrise);
                    if (nextMoonset != null) {
                        dwPMMinor = "--/--";
                    }
                } else {
                    dwPMMinor = calcPMMinor(moonrise);
                    if (nextMoonset != null) {
                        dwAMMinor = "--/--";
                    }
                }
            } else {
                if (nextMoonset != null) {
                    cal.setTime(nextMoonset);
                    if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                        dwAMMinor = calcPMMinor(nextMoonset);
                    } else {
                        dwPMMinor = calcPMMinor(nextMoonset);
                    }
                }
            }
        } else if (!flagMoonRise && flagMoonSet) {//day x starting at midnight or earlier with moonset
            try {
                long averageMillis = (moonset.getTime() + prevMoonrise.getTime() + 60000) / 2;
                moonoverhead = new Date(averageMillis);
                dwMoonOverhead = formatter.format(moonoverhead);
                cal.setTime(moonoverhead);
                cal.add(Calendar.HOUR, 12);
                cal.add(Calendar.MINUTE, 25);//add 12 hours and 25 minutes
                moonunderfoot = cal.getTime();
                dwMoonUnderfoot = formatter.format(moonunderfoot);
            } catch (Exception e) {
                dwMoonOverhead = "--/--";
                dwMoonUnderfoot = "--/--";
                moonoverhead = null;
                moonunderfoot = null;
            }

            if (prevMoonrise != null) {
                cal.setTime(prevMoonrise);
                if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                    dwAMMinor = calcAMMinor(prevMoonrise);
                    if (moonset != null) {
                        dwPMMinor = "--/--";
                    }
                } else {
                    dwPMMinor = calcPMMinor(prevMoonrise);
                    if (moonset != null) {
                        dwAMMinor = "--/--";
                    }
                }
            } else {
                if (moonset != null) {
                    cal.setTime(moonset);
                    if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                        dwAMMinor = calcPMMinor(moonset);
                    } else {
                        dwPMMinor = calcPMMinor(moonset);
                    }
                }
            }
        }

//---------------------------------------------------------------------------------------------
        if (moonoverhead != null) {
            cal.setTime(moonoverhead);
            if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                dwAMMajor = calcAMMajor(moonoverhead, false);
                if (moonunderfoot != null) {
                    dwPMMajor = calcPMMajor(moonunderfoot, true);
                }
            } else {
                dwPMMajor = calcPMMajor(moonoverhead, false);
                if (moonunderfoot != null) {
                    dwAMMajor = calcAMMajor(moonunderfoot, true);
                }
            }
        }

        // Views are written only at the end, after every value has its final text.
        tvMoonrise.setText(dwMoonrise);
        tvMoonset.setText(dwMoonset);
        tvSunrise.setText(dwSunrise);
        tvSunset.setText(dwSunset);
        tvOverhead.setText(dwMoonOverhead);
        tvUnderfoot.setText(dwMoonUnderfoot);
        tvAMMinor.setText(dwAMMinor);
        tvPMMinor.setText(dwPMMinor);
        tvAMMajor.setText(dwAMMajor);
        tvPMMajor.setText(dwPMMajor);
    }

    /**
     * The minor window runs from 1 h 3 min before the event to 1 h 7 min after, 2 h 10 min in all:
     * an event at 06:00 gives 04:57 to 07:07. The result is two formatter strings joined by a
     * spaced dash.
     */
    private String calcAMMinor(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.add(Calendar.HOUR_OF_DAY, -1);
        cal.add(Calendar.MINUTE, -3);
        Date amMinorBegin = cal.getTime();

        cal.add(Calendar.HOUR_OF_DAY, 2);
        cal.add(Calendar.MINUTE, 10);
        Date amMinorEnd = cal.getTime();

        return formatter.format(amMinorBegin) + "   -   " + formatter.format(amMinorEnd);
    }

    /**
     * Same arithmetic and output as calcAMMinor; which half of the day it describes depends only
     * on the field the caller assigns it to.
     */
    private String calcPMMinor(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.add(Calendar.HOUR_OF_DAY, -1);
        cal.add(Calendar.MINUTE, -3);
        Date pmMinorBegin = cal.getTime();

        cal.add(Calendar.HOUR_OF_DAY, 2);
        cal.add(Calendar.MINUTE, 10);
        Date pmMinorEnd = cal.getTime();

        return formatter.format(pmMinorBegin) + "   -   " + formatter.format(pmMinorEnd);
    }

    /**
     * Major window around overhead or underfoot. For overhead it spans 57 min before to 2 h 5 min
     * after, so 12:00 gives 11:03 to 14:05. For underfoot it is mirrored, 2 h 5 min before to 57
     * min after, so 00:25 gives 22:20 to 01:22.
     */
    private String calcAMMajor(Date date, boolean isUnderfoot) {
        String value;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (!isUnderfoot) {

            cal.add(Calendar.MINUTE, -57);
            Date amMajorBegin = cal.getTime();

            // Adding back 57 minutes returns to the event time before the 2 h 5 min end offset is
            // applied.
            cal.add(Calendar.MINUTE, 57);
            cal.add(Calendar.HOUR_OF_DAY, 2);
            cal.add(Calendar.MINUTE, 5);
            Date amMajorEnd = cal.getTime();

            value = formatter.format(amMajorBegin) + "   -   " + formatter.format(amMajorEnd);
        } else {
            cal.add(Calendar.MINUTE, -5);
            cal.add(Calendar.HOUR_OF_DAY, -2);
            Date amMajorBegin = cal.getTime();

            cal.add(Calendar.MINUTE, 5);
            cal.add(Calendar.HOUR_OF_DAY, 2);
            cal.add(Calendar.MINUTE, 57);
            Date amMajorEnd = cal.getTime();

            value = formatter.format(amMajorBegin) + "   -   " + formatter.format(amMajorEnd);
        }
        return value;
    }

    /**
     * Same arithmetic as calcAMMajor; the caller picks the AM or PM field.
     */
    private String calcPMMajor(Date date, boolean isUnderfoot) {
        String value;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        if (!isUnderfoot) {
            cal.add(Calendar.MINUTE, -57);
            Date pmMajorBegin = cal.getTime();

            cal.add(Calendar.MINUTE, 57);
            cal.add(Calendar.HOUR_OF_DAY, 2);
            cal.add(Calendar.MINUTE, 5);
            Date pmMajorEnd = cal.getTime();

            value = formatter.format(pmMajorBegin) + "   -   " + formatter.format(pmMajorEnd);
        } else {
            cal.add(Calendar.MINUTE, -5);
            cal.add(Calendar.HOUR_OF_DAY, -2);
            Date pmMajorBegin = cal.getTime();

            cal.add(Calendar.MINUTE, 5);
            cal.add(Calendar.HOUR_OF_DAY, 2);
            cal.add(Calendar.MINUTE, 57);
            Date pmMajorEnd = cal.getTime();

            value = formatter.format(pmMajorBegin) + "   -   " + formatter.format(pmMajorEnd);
        }
        return value;
    }

    /**
     * Rereads the default location from the application each time and asks again for its forecast;
     * a null location leaves the views as they are.
     */
    public void refresh() {
        defaultLocation = ((HSGlobal) getActivity().getApplication()).getDefaultLocation();
        if (defaultLocation != null) {
            requestDaily(defaultLocation.getLocationKey());
        }
    }

    /**
     * Starts the SpiceManager, and onStop tells it to stop, so cache lookups run while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        spiceManager.start(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Looks up the daily forecast for the location key only in the cache, under the request's own
     * cache key, and hands the result to AWDailyWeatherRequestListener.
     */
    private void requestDaily(int locationKey) {
        AWDailyWeatherRequest request = new AWDailyWeatherRequest(locationKey);
        // cached data up to five days old is accepted
        spiceManager.getFromCache(DailyWeather.class, request.getCacheKey(), DurationInMillis.ONE_DAY * 5L, new AWDailyWeatherRequestListener());
    }

    /**
     * Receives the cached forecast for the fragment and writes into its fields dw, prevMoonRise
     * and nextMoonSet.
     */
    private final class AWDailyWeatherRequestListener implements RequestListener<DailyWeather> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure only shows a toast; the views keep their current text.
            Toast.makeText(getActivity(), "No data available for this location. Please refresh.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(DailyWeather daily) {
            // dw is replaced even with null, and a null result then changes no view.
            dw = daily;
            DailyForecastData[] sunAndMoonDataArray;
            // Entries are matched by weekday abbreviation, case-insensitively, against the tab
            // label at index, and the first match wins; in an English locale an entry dated on a
            // Tuesday formats as "Tue".
            SimpleDateFormat df = new SimpleDateFormat("EEE");
            int forecastIndex = -1;

            if (daily != null) {
                sunAndMoonDataArray = SolunarFragment.this.dw.DailyForecasts;
                for (int i = 0; i < sunAndMoonDataArray.length; i++) {
                    try {
                        if (df.format(ISO8601.toCalendar(sunAndMoonDataArray[i].Date).getTime())
                                .equalsIgnoreCase(SolunarActivity1.tabs[index])) {
                            forecastIndex = i;
                            //Moon rise and Moon set from next/previous day
                            if (i > 0) {
                                prevMoonRise = sunAndMoonDataArray[i - 1].Moon.Rise;
                            } else {
                                prevMoonRise = null;
                            }
                            if (i < 4) {
                                nextMoonSet = sunAndMoonDataArray[i + 1].Moon.Set;
                            } else {
                                nextMoonSet = null;
                            }
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // forecastIndex stays -1 when no entry matched, and then every field shows "--/--". OFFSET
                // of 120 or more also shows placeholders.
                if (forecastIndex >= 0 && OFFSET < 120) {
                    setView(forecastIndex);
                } else {
                    setNoView();
                }
            }
        }
    }

    /**
     * Called through UpdateableFragment; it delegates to refresh.
     */
    @Override
    public void update() {
        refresh();
    }

}
