/*
 * Shows one day's solunar table for the default hunting area. The moon picture, phase text and
 * illuminated percentage are computed locally for the date that is today plus the ARG_INDEX day
 * count, while sun and moon times come from a cached daily forecast. onCreateView reads the
 * arguments, draws the moon and asks the spice manager for the cached forecast. The listener then
 * finds the forecast entry whose weekday matches this tab, stores the neighbouring days' moonrise
 * and moonset, and calls setView or setNoView. setView derives moon overhead, underfoot and the
 * minor and major periods from those times, and update and refresh repeat the lookup.
 */
package com.draronor.turkeyhunt.solunar;

import android.annotation.SuppressLint;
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

public class SolunarFragment1 extends Fragment implements UpdateableFragment {
	public static final String ARG_INDEX = "DAY";
	public static final String ARG_OFFSET = "OFFSET";
	/**
	 * Runs the cached forecast lookups; it is started in onStart and asked to stop in onStop, so
	 * results arrive while the fragment is started.
	 */
	private SpiceManager spiceManager = new SpiceManager(MySpiceService.class);
	private LocationModel defaultLocation;
	/**
	 * Forecast last handed to the listener; setView reads entries from it and does nothing while
	 * it is null.
	 */
	private DailyWeather dw;
	/**
	 * index is the day count from today taken from ARG_INDEX and also selects this tab's name in
	 * SolunarActivity1.tabs; OFFSET comes from ARG_OFFSET, and views are filled only while it is
	 * below 120.
	 */
	private int index=0, OFFSET=0;
	private TextView tvMoonphase, tvMoonrise, tvMoonset, tvSunrise, tvSunset, 
		tvAMMinor, tvPMMinor, tvAMMajor, tvPMMajor, tvDisplayDate, tvPlaceName,
		tvOverhead, tvUnderfoot;
	String imageFileName;
	ImageView ivLunar;
	/**
	 * Date of the shown day, with month 1-based as MoonAge and JulianDay receive it.
	 */
	int year, month, day;
	static final int DATE_DIALOG_ID = 999;
	/**
	 * The pattern has no year field, so every Date parsed with it falls in the same default year,
	 * and only month, day and time carry over.
	 */
	DateFormat formatter = new SimpleDateFormat("MMM dd, h:mm a");
	DateFormat formatter2 = new SimpleDateFormat("h:mm a");
	/**
	 * Set false when the forecast lacks a moonrise or moonset for the day; setView resets both to
	 * true first, so they describe the entry shown.
	 */
	private boolean flagMoonRise = true, flagMoonSet = true;
	/**
	 * Moon.Rise of the forecast entry before the matched day and Moon.Set of the entry after it.
	 * The listener stores them before calling setView, which uses them when the day itself lacks a
	 * rise or a set.
	 */
	private String nextMoonSet, prevMoonRise;
	MoonAge moonAge;  
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout soLunarFragment = (LinearLayout) inflater.inflate(
				R.layout.solunar_fragment, container, false);
		
		ivLunar = (ImageView) soLunarFragment.findViewById(R.id.ivLunar);
		tvDisplayDate = (TextView) soLunarFragment.findViewById(R.id.tvDisplayDate);
		tvPlaceName = (TextView) soLunarFragment.findViewById(R.id.tvLocation);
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
		
		Calendar c = Calendar.getInstance();
		// getArguments must return a bundle, so the fragment has to be created with arguments; a
		// missing key gives day 0, which is today.
		index = getArguments().getInt(ARG_INDEX, 0);
		OFFSET = getArguments().getInt(ARG_OFFSET, 0);
		// Calendar.add rolls over month and year, so Dec 30 plus 3 days gives Jan 2 of the next
		// year.
		c.add(Calendar.DATE, index);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DATE);
		
		showMoon();

		defaultLocation = ((HSGlobal) getActivity().getApplication()).getDefaultLocation();

		// With no default location the place name and times keep their layout text and no forecast
		// is requested.
		if (defaultLocation != null) {
			this.tvPlaceName.setText("Hunting Area: " + defaultLocation.getName());
			requestDaily(defaultLocation.getLocationKey());
		}
		
		return soLunarFragment;
	}
	
	private void showMoon() {
		// Phase image and text come only from the computed date and do not wait for the forecast.
		moonAge = new MoonAge(day, month, year);  
		int imageResId = moonAge.getImageResource();  
		ivLunar.setImageResource(imageResId);  
		tvDisplayDate.setText(moonAge.getPhaseText());
		moonIllumination();
		
	}
	
	private void moonIllumination() {
		// Any failure in the illumination calculation is swallowed and leaves the percentage text
		// unchanged.
		try {
			JulianDay j = new JulianDay(year, month, day);
			Moon m = new Moon(j);
			int ip = m.illuminatedPercentage();
			tvMoonphase.setText(Integer.toString(ip) + "%");
		}
		catch( Exception e){
		}
	}
	
	/**
	 * Puts the placeholder into every time view; the moon picture, phase text and percentage are
	 * left as they are.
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
	
	@SuppressLint("SimpleDateFormat")
	private void setView(int index) {
		// Guards against a missing forecast or an index outside the forecast array; in either case
		// the views keep their previous text.
		if (dw != null && index >= 0 && index < dw.DailyForecasts.length) {
			DailyForecastData df = dw.DailyForecasts[index];
			if (dw.DailyForecasts[index] != null) {
				flagMoonRise = true;
				flagMoonSet = true;
				// "--/--" is what a view shows when a value cannot be derived. The previous rise
				// and next set start as null, so parsing them fails and their Dates stay null.
				String 	dwMoonrise = "--/--", 
						dwMoonset = "--/--", 
						dwPrevMoonrise = null,
						dwNextMoonset = null,
						dwMoonOverhead = "--/--",
						dwMoonUnderfoot = "--/--",
						dwAMMinor = "--/--", 
						dwPMMinor = "--/--", 
						dwAMMajor = "--/--", 
						dwPMMajor = "--/--";
				String dwSunrise = "--/--";
				try {  
					dwSunrise = ISO8601.toFormatted(df.Sun.Rise);  
				} catch (Exception e) {  
				}
				String dwSunset = "--/--";
				try {  
					dwSunset = ISO8601.toFormatted(df.Sun.Set);  
				} catch (Exception e) {  
				}
				try {
				    // A null rise or a failed format both clear flagMoonRise; that flag selects
				    // which of the three overhead cases below runs.
				    if(!(df.Moon.Rise == null)) {
				    	dwMoonrise = ISO8601.toFormatted(df.Moon.Rise);
				    } else {
				    	flagMoonRise = false;
				    }
				}
				catch(Exception e) {
					flagMoonRise = false; dwMoonrise = "--/--"; 
				}
				try {
				    if(!(df.Moon.Set == null)) {
				    	dwMoonset = ISO8601.toFormatted(df.Moon.Set);
				    } else {
				    	flagMoonSet = false;
				    }
				}
				catch(Exception e) {
					flagMoonSet = false; dwMoonset = "--/--"; 
				}
				try {
					if(!(prevMoonRise == null))
						dwPrevMoonrise = ISO8601.toFormatted(prevMoonRise);
				} catch (Exception e) {}
				try {
					if(!(nextMoonSet == null))
						dwNextMoonset = ISO8601.toFormatted(nextMoonSet);
				} catch (Exception e) {}
				
				// Each time text is parsed back with formatter; text that does not match, or a
				// null, leaves the Date null, and arithmetic on a null Date is then caught below.
				Date moonrise = null, moonset = null, prevMoonrise = null,
						nextMoonset = null, moonoverhead = null, moonunderfoot = null;
				Calendar cal = Calendar.getInstance();
				try {
					moonrise =  formatter.parse(dwMoonrise);
				}
				catch(Exception e) {
				}
				try {
					moonset =  formatter.parse(dwMoonset);
				}
				catch(Exception e) {
				}
				try {
					prevMoonrise =  formatter.parse(dwPrevMoonrise);
				}
				catch(Exception e) {
				}
				try {
					nextMoonset =  formatter.parse(dwNextMoonset);
				}
				catch(Exception e) {
				}

				// The three branches pick the rise and set that bracket the moon's passage. When
				// both are missing, no branch runs, so overhead, underfoot and both major periods
				// keep the placeholder.
				if(flagMoonRise && flagMoonSet) {							//get moon overhead and underfoot
					try {
						// Midpoint of rise and set plus 30 seconds. For a rise of Apr 10 1:00 PM
						// and a set of Apr 11 1:00 AM, overhead is Apr 10 7:00 PM and underfoot,
						// 12 h 25 min later, is Apr 11 7:25 AM.
						long averageMillis = (moonset.getTime() + moonrise.getTime() + 60000) / 2L;
						Calendar c1 = Calendar.getInstance();
						Calendar c2 = Calendar.getInstance();
						c1.setTime(moonrise);
						c2.setTime(moonset);
						// When the two months are more than two apart, as with a December rise and
						// a January set parsed into the same default year, 15811200000 ms (183
						// days) is added to the average.
						if(Math.abs(c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH)) > 2)
							averageMillis += 15811200000l;
				        moonoverhead = new Date(averageMillis);
				        dwMoonOverhead = formatter.format(moonoverhead);
						cal.setTime(moonoverhead);
						cal.add(Calendar.HOUR, 12);
						cal.add(Calendar.MINUTE, 25);
						moonunderfoot = cal.getTime();
				        dwMoonUnderfoot = formatter.format(moonunderfoot);
					}
					catch(Exception e) {
						dwMoonOverhead = "--/--";
						dwMoonUnderfoot = "--/--";
						moonoverhead = null;
						moonunderfoot = null;
					}
					
					//get minor times
					if(moonrise != null) {
						cal.setTime(moonrise);
						if(cal.get(Calendar.AM_PM) == Calendar.AM) {
							dwAMMinor = calcAMMinor(moonrise);
							if(moonset != null) {
								cal.setTime(moonset);
								if(cal.get(Calendar.AM_PM) == Calendar.PM) {
									dwPMMinor = calcPMMinor(moonset);
								} else {
									dwPMMinor = "--/--";
								}
							}
						} else {
							dwPMMinor = calcPMMinor(moonrise);
							if(moonset != null) {
								cal.setTime(moonset);
								if(cal.get(Calendar.AM_PM) == Calendar.AM) {
									dwAMMinor = calcAMMinor(moonset);
								} else {
									dwAMMinor = "--/--";
								}
							}
						}
					} else {
						if(moonset != null) {
							cal.setTime(moonset);
							if(cal.get(Calendar.AM_PM) == Calendar.AM) {
								dwAMMinor = calcAMMinor(moonset);
								dwPMMinor = "--/--";
							} else {
								dwPMMinor = calcPMMinor(moonset);
								dwAMMinor = "--/--";
							}
						}
					}					
				}
				
				else if(flagMoonRise && !flagMoonSet) {						//get moon overhead and underfoot
					try {
						// nextMoonset is null when the matched entry is the fifth or the next day
						// had no set; the resulting exception leaves overhead and underfoot as
						// placeholders.
						long averageMillis = (nextMoonset.getTime() + moonrise.getTime() + 60000) / 2L;
						Calendar c1 = Calendar.getInstance();
						Calendar c2 = Calendar.getInstance();
						c1.setTime(moonrise);
						c2.setTime(nextMoonset);
						if(Math.abs(c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH)) > 2)
							averageMillis += 15811200000l;
				        moonoverhead = new Date(averageMillis);
				        dwMoonOverhead = formatter.format(moonoverhead);
						cal.setTime(moonoverhead);
						cal.add(Calendar.HOUR, 12);
						cal.add(Calendar.MINUTE, 25);
						moonunderfoot = cal.getTime();
				        dwMoonUnderfoot = formatter.format(moonunderfoot);
					}
					catch(Exception e) {
						dwMoonOverhead = "--/--";
						dwMoonUnderfoot = "--/--";
						moonoverhead = null;
						moonunderfoot = null;
					}
					
					//get minor
					if(moonrise != null) {
						cal.setTime(moonrise);
						if(cal.get(Calendar.AM_PM) == Calendar.AM) {
							dwAMMinor = calcAMMinor(moonrise);
							if(nextMoonset != null) {
								cal.setTime(nextMoonset);
								if(cal.get(Calendar.AM_PM) == Calendar.PM) {
									dwPMMinor = calcPMMinor(nextMoonset);
								} else {
									dwPMMinor = "--/--";
								}
							}
						} else {
							dwPMMinor = calcPMMinor(moonrise);
							if(nextMoonset != null) {
								cal.setTime(nextMoonset);
								if(cal.get(Calendar.AM_PM) == Calendar.AM) {
									dwAMMinor = calcAMMinor(nextMoonset);
								} else {
									dwAMMinor = "--/--";
								}
							}
						}
					} else {
						if(nextMoonset != null) {
							cal.setTime(nextMoonset);
							if(cal.get(Calendar.AM_PM) == Calendar.AM) {
								dwAMMinor = calcAMMinor(nextMoonset);
								dwPMMinor = "--/--";
							} else {
								dwPMMinor = calcPMMinor(nextMoonset);
								dwAMMinor = "--/--";
							}
						}
					}
				}
				
				else if(!flagMoonRise && flagMoonSet) {						//get moon overhead and underfoot
					try {
						long averageMillis = (moonset.getTime() + prevMoonrise.getTime() + 60000) / 2L;
						Calendar c1 = Calendar.getInstance();
						Calendar c2 = Calendar.getInstance();
						c1.setTime(prevMoonrise);
						c2.setTime(moonset);
						if(Math.abs(c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH)) > 2)
							averageMillis += 15811200000l;
				        moonoverhead = new Date(averageMillis);
				        dwMoonOverhead = formatter.format(moonoverhead);
						cal.setTime(moonoverhead);
						cal.add(Calendar.HOUR, 12);
						cal.add(Calendar.MINUTE, 25);
						moonunderfoot = cal.getTime();
				        dwMoonUnderfoot = formatter.format(moonunderfoot);
					}
					catch(Exception e) {
						dwMoonOverhead = "--/--";
						dwMoonUnderfoot = "--/--";
						moonoverhead = null;
						moonunderfoot = null;
					}
					//get minor
					if(prevMoonrise != null) {
						cal.setTime(prevMoonrise);
						if(cal.get(Calendar.AM_PM) == Calendar.AM) {
							dwAMMinor = calcAMMinor(prevMoonrise);
							if(moonset != null) {
								cal.setTime(moonset);
								if(cal.get(Calendar.AM_PM) == Calendar.PM) {
									dwPMMinor = calcPMMinor(moonset);
								} else {
									dwPMMinor = "--/--";
								}
							}
						} else {
							dwPMMinor = calcPMMinor(prevMoonrise);
							if(moonset != null) {
								cal.setTime(moonset);
								if(cal.get(Calendar.AM_PM) == Calendar.AM) {
									dwAMMinor = calcAMMinor(moonset);
								} else {
									dwAMMinor = "--/--";
								}
							}
						}
					} else {
						if(moonset != null) {
							cal.setTime(moonset);
							if(cal.get(Calendar.AM_PM) == Calendar.AM) {
								dwAMMinor = calcAMMinor(moonset);
								dwPMMinor = "--/--";
							} else {
								dwPMMinor = calcPMMinor(moonset);
								dwAMMinor = "--/--";
							}
						}
					}
				}
				
				//get major times(calculated from moonoverhead AND/OR moonunderfoot)
				if(moonoverhead != null) {
					cal.setTime(moonoverhead);
					if(cal.get(Calendar.AM_PM) == Calendar.AM) {
						dwAMMajor = calcAMMajor(moonoverhead, false);
						if(moonunderfoot != null) {
							cal.setTime(moonunderfoot);
							if(cal.get(Calendar.AM_PM) == Calendar.PM) {
								dwPMMajor = calcPMMajor(moonunderfoot, true);
							} else {
								dwPMMajor = "--/--";
							}
						}
					} else {
						dwPMMajor = calcPMMajor(moonoverhead, false);
						if(moonunderfoot != null) {
							cal.setTime(moonunderfoot);
							if(cal.get(Calendar.AM_PM) == Calendar.AM) {
								dwAMMajor = calcAMMajor(moonunderfoot, true);
							} else {
								dwAMMajor = "--/--";
							}
						}
					}
				}
				
				// Views are written only here, after every value is settled, so a failure above
				// shows as a placeholder rather than a stale value.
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
		}
	}
   
	@SuppressLint("SimpleDateFormat")
	private String calcAMMinor(Date date) {
		Date amMinorBegin, amMinorEnd;
		Calendar cal = Calendar.getInstance();
		String value;
		cal.setTime(date);
		cal.add(Calendar.HOUR_OF_DAY, -1);
		cal.add(Calendar.MINUTE, -3);
		amMinorBegin = cal.getTime();
		cal.add(Calendar.HOUR_OF_DAY, 2);
		cal.add(Calendar.MINUTE, 10);
		amMinorEnd = cal.getTime();
		value = formatter2.format(amMinorBegin) + "   -   " + formatter2.format(amMinorEnd);
		return value;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String calcPMMinor(Date date) {
		Date pmMinorBegin, pmMinorEnd;
		Calendar cal = Calendar.getInstance();
		String value;
		cal.setTime(date);
		cal.add(Calendar.HOUR_OF_DAY, -1);
		cal.add(Calendar.MINUTE, -3);
		pmMinorBegin = cal.getTime();
		cal.add(Calendar.HOUR_OF_DAY, 2);
		cal.add(Calendar.MINUTE, 10);
		pmMinorEnd = cal.getTime();
		value = formatter2.format(pmMinorBegin) + "   -   " + formatter2.format(pmMinorEnd);
		return value;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String calcAMMajor(Date date, boolean underfoot)  {
		Date amMajorBegin, amMajorEnd;
		Calendar cal = Calendar.getInstance();
		String value;
		cal.setTime(date);
		if(!underfoot) {
			cal.add(Calendar.MINUTE, -57);
			amMajorBegin = cal.getTime();
			cal.add(Calendar.MINUTE, 57);
			cal.add(Calendar.HOUR_OF_DAY, 2);
			cal.add(Calendar.MINUTE, 5);
			amMajorEnd = cal.getTime();
			value = formatter2.format(amMajorBegin) + "   -   " + formatter2.format(amMajorEnd);
		}
		else {
			cal.add(Calendar.MINUTE, -5);
			cal.add(Calendar.HOUR_OF_DAY, -2);
			amMajorBegin = cal.getTime();
			cal.add(Calendar.MINUTE, 5);
			cal.add(Calendar.HOUR_OF_DAY, 2);
			cal.add(Calendar.MINUTE, 57);
			amMajorEnd = cal.getTime();
			value = formatter2.format(amMajorBegin) + "   -   " + formatter2.format(amMajorEnd);
		}
		return value;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String calcPMMajor(Date date, boolean underfoot) {
		Date pmMajorBegin, pmMajorEnd;
		Calendar cal = Calendar.getInstance();
		String value;
		cal.setTime(date);
		if(!underfoot) {
			cal.add(Calendar.MINUTE, -57);
			pmMajorBegin = cal.getTime();
			cal.add(Calendar.MINUTE, 57);
			cal.add(Calendar.HOUR_OF_DAY, 2);
			cal.add(Calendar.MINUTE, 5);
			pmMajorEnd = cal.getTime();
			value = formatter2.format(pmMajorBegin) + "   -   " + formatter2.format(pmMajorEnd);
		}
		else {
			cal.add(Calendar.MINUTE, -5);
			cal.add(Calendar.HOUR_OF_DAY, -2);
			pmMajorBegin = cal.getTime();
			cal.add(Calendar.MINUTE, 5);
			cal.add(Calendar.HOUR_OF_DAY, 2);
			cal.add(Calendar.MINUTE,57);
			pmMajorEnd = cal.getTime();
			value = formatter2.format(pmMajorBegin) + "   -   " + formatter2.format(pmMajorEnd);
		}
		return value;
	}
   
    /**
     * Re-reads the default location so a changed area is looked up. The place name changes only
     * when the listener gets a result.
     */
    public void refresh() {
		defaultLocation = ((HSGlobal) getActivity().getApplication()).getDefaultLocation();
		if (defaultLocation != null) {
			requestDaily(defaultLocation.getLocationKey());
		}
    }
    
	@Override
	public void onStart() {
		// Started before super.onStart so lookups issued during the fragment's start can deliver
		// results.
		spiceManager.start(getActivity());
		super.onStart();
	}

	@Override
	public void onStop() {
		spiceManager.shouldStop();
		super.onStop();
	}

	
	/**
	 * Receives the cached forecast and decides which entry, if any, this tab shows.
	 */
	private final class AWDailyWeatherRequestListener implements RequestListener<DailyWeather> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A failed lookup only shows a toast, and the views keep their current text.
			Toast.makeText(getActivity(), "No data available for this location. Please refresh.", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onRequestSuccess(DailyWeather result) {
			// defaultLocation was set by onCreateView or refresh before the request that led here.
			tvPlaceName.setText("Hunting Area: " + defaultLocation.getName());
			
			dw = result;
			// "EEE" gives the weekday abbreviation in the default locale, which is compared
			// case-insensitively with this tab's name.
			SimpleDateFormat df = new SimpleDateFormat("EEE");			//find index in Json file for proper view
			
			int forecastIndex = -1;
			if (result != null) {
				DailyForecastData[] data = dw.DailyForecasts;
				// The first entry whose weekday matches wins; if none matches, forecastIndex stays
				// -1 and the placeholders are shown.
				for (int i = 0; i < data.length; i++) {
					try {  
						if (df.format(ISO8601.toCalendar(data[i].Date).getTime()).equalsIgnoreCase(SolunarActivity1.tabs[index])){  
							forecastIndex = i;
							// The neighbour times are stored before setView runs, because setView
							// reads them from these fields.
							if(i>0)  
								prevMoonRise = data[i-1].Moon.Rise;
							else
								prevMoonRise = null;
							// The next entry is read only for positions 0 to 3.
							if(i<4)
								nextMoonSet = data[i+1].Moon.Set;
							else
								nextMoonSet = null;
							break;		
						}
					} catch (ParseException e) {  
						e.printStackTrace();  
					}  
		        }  
			
				// A matched day is shown only while OFFSET is below 120; otherwise every time view
				// gets the placeholder.
				if (forecastIndex >= 0 && OFFSET < 120) {
					setView(forecastIndex);
				}
				else
					setNoView();
			}
		}
	}

	private void requestDaily(int locationKey) {
		AWDailyWeatherRequest request = new AWDailyWeatherRequest(locationKey);

		// Only the cached copy under the request's cache key is read, and it is accepted only if
		// it is no older than five days; no network request is made here.
		spiceManager.getFromCache(DailyWeather.class, request.getCacheKey(), DurationInMillis.ONE_DAY * 5L, new AWDailyWeatherRequestListener());
	}

	@Override
	public void update() {
		refresh();
	}

}
