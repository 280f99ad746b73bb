/*
 * Holds one current-conditions record decoded from JSON. Each field carries a google-http-client
 * @Key that names the JSON property the parser writes into it, and nested objects decode into
 * Measurement, Wind and WindGust. The getters and setters only read and write the fields, with no
 * checks, so an instance can also be filled by hand. Properties missing from the JSON leave object
 * fields null and numeric or boolean fields at 0 or false. getFormattedString reads two of the
 * nested objects to build display text.
 */
package com.draronor.turkeyhunt.weather.accuweather.model;

import com.google.api.client.util.Key;

public class WeatherDataCurrent {
	
	/**
	 * Kept as the raw text the JSON holds; nothing here parses it into a date.
	 */
	@Key("LocalObservationDateTime")
	private String LocalObservationDateTime;

	/**
	 * A numeric timestamp kept next to the text one, stored exactly as received with no unit
	 * conversion.
	 */
	@Key("EpochTime")
	private long EpochTime;
	
	@Key("WeatherText")
	private String WeatherText;
	
	/**
	 * Icon code (1 to 44); code - 1 is its index into AW_WeatherIconLookup.IMAGE_LOOKUP.
	 */
	@Key("WeatherIcon")
	private int WeatherIcon;
	
	/**
	 * A missing property reads as false, which cannot be told apart from a reported false.
	 */
	@Key("IsDayTime")
	private boolean IsDayTime;
	
	/**
	 * Each Measurement holds a Metric and an Imperial Sample; either can be null, and its ToString
	 * helpers then return an empty string.
	 */
	@Key("Temperature")
	private Measurement Temperature;	
	
	@Key("RealFeelTemperature")
	private Measurement RealFeelTemperature;
	
	/**
	 * A whole number that is 0 when absent, so a missing value looks the same as a reported 0.
	 */
	@Key("RelativeHumidity")
	private int RelativeHumidity;
	
	@Key("DewPoint")
	private Measurement DewPoint;
	
	/**
	 * Wind carries a direction and a speed, while WindGust carries only a speed, and that gust
	 * speed is what getFormattedString shows.
	 */
	@Key("Wind")
	private Wind Wind;

	@Key("WindGust")
	private WindGust WindGust;

	@Key("Visibility")
	private Measurement Visibility;
	
	@Key("Ceiling")
	private Measurement Ceiling;

	@Key("Pressure")
	private Measurement Pressure;

	@Key("Past24HourTemperatureDeparture")
	private Measurement Past24HourTemperatureDeparture;
	
	@Key("ApparentTemperature")
	private Measurement ApparentTemperature;
	
	@Key("WindChillTemperature")
	private Measurement WindChillTemperature;
	
	@Key("Precip1hr")
	private Measurement Precip1hr;
	
	/**
	 * Follows the same default-to-0 rule as RelativeHumidity.
	 */
	@Key("CloudCover")
	private int CloudCover;
	
	@Key("ObstructionsToVisibility")
	private String ObstructionsToVisibility;
	
	@Key("MobileLink")
	private String MobileLink;
	
	@Key("Link")
	private String Link;

	/**
	 * @return the LocalObservationDateTime
	 */
	public String getLocalObservationDateTime() {
		return LocalObservationDateTime;
	}

	/**
	 * @param LocalObservationDateTime the LocalObservationDateTime to set
	 */
	public void setLocalObservationDateTime(String LocalObservationDateTime) {
		this.LocalObservationDateTime = LocalObservationDateTime;
	}

	/**
	 * @return the EpochTime
	 */
	public long getEpochTime() {
		return EpochTime;
	}

	/**
	 * @param EpochTime the EpochTime to set
	 */
	public void setEpochTime(long EpochTime) {
		this.EpochTime = EpochTime;
	}

	/**
	 * @return the WeatherText
	 */
	public String getWeatherText() {
		return WeatherText;
	}

	/**
	 * @param WeatherText the WeatherText to set
	 */
	public void setWeatherText(String WeatherText) {
		this.WeatherText = WeatherText;
	}
	
	/**
	 * @param WeatherIcon the WeatherIcon to set
	 */
	public void setWeatherIcon(int WeatherIcon) {
		this.WeatherIcon = WeatherIcon;
	}

	/**
	 * @return the WeatherIcon
	 */
	public int getWeatherIcon() {
		// Returned unchanged; a record without an icon gives 0, which lies outside 1 to 44 and
		// would map to index -1.
		return WeatherIcon;
	}

	/**
	 * @param IsDayTime the IsDayTime to set
	 */
	public void setIsDayTime(boolean IsDayTime) {
		this.IsDayTime = IsDayTime;
	}

	/**
	 * @return the IsDayTime
	 */
	public boolean getIsDayTime() {
		return IsDayTime;
	}

	/**
	 * @param Temperature the Temperature to set
	 */
	public void setTemperature(Measurement Temperature) {
		this.Temperature = Temperature;
	}

	/**
	 * @return the Temperature
	 */
	public Measurement getTemperature() {
		return Temperature;
	}

	/**
	 * @param RealFeelTemperature the RealFeelTemperature to set
	 */
	public void setRealFeelTemperature(Measurement RealFeelTemperature) {
		this.RealFeelTemperature = RealFeelTemperature;
	}

	/**
	 * @return the RealFeelTemperature
	 */
	public Measurement getRealFeelTemperature() {
		return RealFeelTemperature;
	}
	
	/**
	 * @param RelativeHumidity the RelativeHumidity to set
	 */
	public void setRelativeHumidity(int RelativeHumidity) {
		this.RelativeHumidity = RelativeHumidity;
	}

	/**
	 * @return the RelativeHumidity
	 */
	public int getRelativeHumidity() {
		return RelativeHumidity;
	}

	/**
	 * @param DewPoint the DewPoint to set
	 */
	public void setDewPoint(Measurement DewPoint) {
		this.DewPoint = DewPoint;
	}

	/**
	 * @return the DewPoint
	 */
	public Measurement getDewPoint() {
		return DewPoint;
	}

	/**
	 * @return the wind
	 */
	public Wind getWind() {
		return Wind;
	}

	/**
	 * @param Wind the wind to set
	 */
	public void setwind(Wind Wind) {
		this.Wind = Wind;
	}
	
	public void setWindGust(WindGust WindGust)
	{
		this.WindGust = WindGust;
	}
	
	public WindGust getWindGust()
	{
		return this.WindGust;
	}
	
	public void setVisibility(Measurement Visibility)
	{
		this.Visibility = Visibility;
	}
	
	public Measurement getVisibility()
	{
		return Visibility;
	}
	
	public void setCeiling(Measurement Ceiling)
	{
		this.Ceiling = Ceiling;
	}
	
	public Measurement getCeiling()
	{
		return Ceiling;
	}

	/**
	 * @param Pressure the Pressure to set
	 */
	public void setPressure(Measurement Pressure) {
		this.Pressure = Pressure;
	}

	public Measurement getPressure() {
		return this.Pressure;
	}
	
	public void setPast24HourTemperatureDeparture(Measurement Past24HourTemperatureDeparture)
	{
		this.Past24HourTemperatureDeparture = Past24HourTemperatureDeparture;
	}
	
	public Measurement getPast24HourTemperatureDeparture()
	{
		return Past24HourTemperatureDeparture;
	}
	
	public void setApparentTemperature(Measurement ApparentTemperature)
	{
		this.ApparentTemperature = ApparentTemperature;
	}
	
	public Measurement getApparentTemperature()
	{
		return ApparentTemperature;
	}
	
	public void setWindChillTemperature(Measurement WindChillTemperature)
	{
		this.WindChillTemperature = WindChillTemperature;
	}
	
	public Measurement getWindChillTemperature()
	{
		return WindChillTemperature;
	}
	
	public void setPrecip1hr(Measurement Precip1hr)
	{
		this.Precip1hr = Precip1hr;
	}
	
	public Measurement getPrecip1hr()
	{
		return Precip1hr;
	}
	
	public String getMobileLink()
	{
		return MobileLink;
	}
	
	public void setMobileLink(String MobileLink)
	{
		this.MobileLink = MobileLink;
	}
	
	/**
	 * Link and MobileLink are stored as given; nothing here opens or checks them.
	 */
	public String getLink()
	{
		return Link;
	}
	
	public void setLink(String Link)
	{
		this.Link = Link;
	}
	
	public String getObstructionsToVisibility()
	{
		return ObstructionsToVisibility;
	}
	
	public void setObstructionsToVisibility(String ObstructionsToVisibility)
	{
		this.ObstructionsToVisibility = ObstructionsToVisibility;
	}
	
	public int getCloudCover()
	{
		return CloudCover;
	}
	
	public void setCloudCover(int CloudCover)
	{
		this.CloudCover = CloudCover;
	}
	
	/**
	 * Builds two lines, a temperature and then a wind speed, both in imperial units. Temperature,
	 * WindGust and WindGust's Speed must all be non-null or a NullPointerException is thrown,
	 * while a null Imperial sample inside them only leaves the value part empty.
	 */
	public String getFormattedString()
	{
		String ret = "";
		
		// For example, imperial samples that print as 72 with unit F and 15 with unit mi/h give
		// "Temperature 72 F" and "Wind Speed 15 mi/h" joined by a newline.
		ret = "Temperature " + Temperature.ImperialToString() + "\n" +
				"Wind Speed " + WindGust.getSpeed().ImperialToString();
		
		return ret;
	}
}
