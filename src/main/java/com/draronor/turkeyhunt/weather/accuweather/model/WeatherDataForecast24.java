package com.draronor.turkeyhunt.weather.accuweather.model;

import com.google.api.client.util.Key;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherDataForecast24 {
	
	/**
	 * Local ISO 8601 timestamp with a colon in the offset, e.g. "2014-05-01T07:00:00-04:00".
	 */
	@Key("DateTime")
	private String DateTime;

	@Key("EpochDateTime")
	private long EpochDateTime;
	
	@Key("WeatherIcon")
	private int WeatherIcon;
	
	@Key("IconPhrase")
	private String IconPhrase;
	
	/**
	 * A single Sample rather than a metric and imperial Measurement, since the forecast returns a
	 * temperature in one unit only.
	 */
	@Key("Temperature")
	private Sample Temperature;	
	
	@Key("RealFeelTemperature")
	private Measurement RealFeelTemperature;
	
	@Key("WetBulbTemperature")
	private Measurement WetBulbTemperature;
	
	@Key("DewPoint")
	private Measurement DewPoint;

	/**
	 * ForecastWind is used for both wind and gust here, unlike the current-conditions model.
	 */
	@Key("Wind")
	private ForecastWind Wind;

	@Key("WindGust")
	private ForecastWind WindGust;
	
	@Key("RelativeHumidity")
	private int RelativeHumidity;	
	
	@Key("Visibility")
	private Measurement Visibility;
	
	@Key("Ceiling")
	private Measurement Ceiling;
	
	@Key("UVIndex")
	private int UVIndex;
	
	@Key("UVIndexText")
	private String UVIndexText;
	
	/**
	 * Probabilities are whole percentages from 0 to 100.
	 */
	@Key("PrecipitationProbability")
	private int PrecipitationProbability;
	
	@Key("RainProbability")
	private int RainProbability;
	
	@Key("SnowProbability")
	private int SnowProbability;
	
	@Key("IceProbability")
	private int IceProbability;
	
	@Key("TotalLiquid")
	private Measurement TotalLiquid;
	
	@Key("Rain")
	private Measurement Rain;
	
	@Key("Snow")
	private Measurement Snow;
	
	@Key("Ice")
	private Measurement Ice;
	
	@Key("CloudCover")
	private int CloudCover;
	
	@Key("MobileLink")
	private String MobileLink;	
	
	@Key("Link")
	private String Link;
	
	/**
	 * @return the DateTime
	 */
	public String getDateTime() {
		return DateTime;
	}

	/**
	 * @param DateTime the DateTime to set
	 */
	public void setDateTime(String DateTime) {
		this.DateTime = DateTime;
	}
	
	/**
	 * Reformats DateTime for display as e.g. "May 01 7:00 AM"; on a parse failure it returns the
	 * raw string unchanged. It throws a NullPointerException if DateTime is null.
	 */
	public String getFormattedDateTime() {

		String updateTime = this.DateTime;
		// The "Z" pattern accepts only offsets like "+0500" with no colon, so the string is
		// rewritten first.
		SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

		// Any "±hh:mm" offset is rewritten, e.g. "-05:00" becomes "-0500".
		String date = updateTime.replaceAll("([+-][0-9]{2}):([0-9]{2})$", "$1$2");
		try {
			Date d = ISO8601DATEFORMAT.parse(date);
			// Uses the default locale and time zone, so the displayed time is shown in the
			// device's zone, not the forecast location's.
			DateFormat df = new SimpleDateFormat("MMM dd h:mm a");
			updateTime = df.format(d);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return updateTime;
	}

	/**
	 * @return the EpochDateTime
	 */
	public long getEpochDateTime() {
		return EpochDateTime;
	}

	/**
	 * @param EpochDateTime the EpochDateTime to set
	 */
	public void setEpochDateTime(long EpochDateTime) {
		this.EpochDateTime = EpochDateTime;
	}
	
	/**
	 * @return the WeatherIcon
	 */
	public int getWeatherIcon() {
		return WeatherIcon;
	}

	/**
	 * @param WeatherIcon the WeatherIcon to set
	 */
	public void setWeatherIcon(int WeatherIcon) {
		this.WeatherIcon = WeatherIcon;
	}
	
	/**
	 * @return the IconPhrase
	 */
	public String getIconPhrase() {
		return IconPhrase;
	}

	/**
	 * @param IconPhrase the IconPhrase to set
	 */
	public void setIconPhrase(String IconPhrase) {
		this.IconPhrase = IconPhrase;
	}

	/**
	 * @return the Temperature
	 */
	public Sample getTemperature() {
		return Temperature;
	}

	/**
	 * @param Temperature the Temperature to set
	 */
	public void setTemperature(Sample Temperature) {
		this.Temperature = Temperature;
	}

	/**
	 * @return the RealFeelTemperature
	 */
	public Measurement getRealFeelTemperature() {
		return RealFeelTemperature;
	}

	/**
	 * @param RealFeelTemperature the RealFeelTemperature to set
	 */
	public void setRealFeelTemperature(Measurement RealFeelTemperature) {
		this.RealFeelTemperature = RealFeelTemperature;
	}	
	
	/**
	 * @return the WetBulbTemperature
	 */
	public Measurement getWetBulbTemperature() {
		return WetBulbTemperature;
	}

	/**
	 * @param WetBulbTemperature the WetBulbTemperature to set
	 */
	public void setWetBulbTemperature(Measurement WetBulbTemperature) {
		this.WetBulbTemperature = WetBulbTemperature;
	}

	/**
	 * @return the DewPoint
	 */
	public Measurement getDewPoint() {
		return DewPoint;
	}

	/**
	 * @param DewPoint the DewPoint to set
	 */
	public void setDewPoint(Measurement DewPoint) {
		this.DewPoint = DewPoint;
	}
	
	/**
	 * @return the wind
	 */
	public ForecastWind getWind() {
		return Wind;
	}

	/**
	 * @param Wind the wind to set
	 */
	public void setWind(ForecastWind Wind) {
		this.Wind = Wind;
	}
	
	public void setWindGust(ForecastWind WindGust)
	{
		this.WindGust = WindGust;
	}
	
	public ForecastWind getWindGust()
	{
		return this.WindGust;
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
	 * @return the Visibility
	 */
	public Measurement getVisibility() {
		return Visibility;
	}

	/**
	 * @param Visibility the Visibility to set
	 */
	public void setVisibility(Measurement Visibility) {
		this.Visibility = Visibility;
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
	 * @return the UVIndex
	 */
	public int getUVIndex() {
		return UVIndex;
	}

	/**
	 * @param UVIndex the UVIndex to set
	 */
	public void setUVIndex(int UVIndex) {
		this.UVIndex = UVIndex;
	}	
	
	/**
	 * @return the UVIndexText
	 */
	public String getUVIndexText() {
		return UVIndexText;
	}

	/**
	 * @param UVIndexText the UVIndexText to set
	 */
	public void setUVIndexText(String UVIndexText) {
		this.UVIndexText = UVIndexText;
	}
	
	/**
	 * @return the PrecipitationProbability
	 */
	public int getPrecipitationProbability() {
		return this.PrecipitationProbability;
	}

	/**
	 * @param PrecipitationProbability the PrecipitationProbability to set
	 */
	public void setPrecipitationProbability(int PrecipitationProbability) {
		this.PrecipitationProbability = PrecipitationProbability;
	}
	
	/**
	 * @return the RainProbability
	 */
	public int getRainProbability() {
		return RainProbability;
	}

	/**
	 * @param RainProbability the RainProbability to set
	 */
	public void setRainProbability(int RainProbability) {
		this.RainProbability = RainProbability;
	}
	
	/**
	 * @return the SnowProbability
	 */
	public int getSnowProbability() {
		return SnowProbability;
	}

	/**
	 * @param SnowProbability the SnowProbability to set
	 */
	public void setSnowProbability(int SnowProbability) {
		this.SnowProbability = SnowProbability;
	}
	
	/**
	 * @return the IceProbability
	 */
	public int getIceProbability() {
		return IceProbability;
	}

	/**
	 * @param IceProbability the IceProbability to set
	 */
	public void setIceProbability(int IceProbability) {
		this.IceProbability = IceProbability;
	}
	
	public void setTotalLiquid(Measurement TotalLiquid)
	{
		this.TotalLiquid = TotalLiquid;
	}
	
	public Measurement getTotalLiquid()
	{
		return TotalLiquid;
	}
	
	public void setRain(Measurement Rain)
	{
		this.Rain = Rain;
	}
	
	public Measurement getRain()
	{
		return Rain;
	}
	
	public void setSnow(Measurement Snow)
	{
		this.Snow = Snow;
	}
	
	public Measurement getSnow()
	{
		return Snow;
	}
	
	public void setIce(Measurement Ice)
	{
		this.Ice = Ice;
	}
	
	public Measurement getIce()
	{
		return Ice;
	}
	
	public void setCloudCover(int CloudCover)
	{
		this.CloudCover = CloudCover;
	}
	
	public int getCloudCover()
	{
		return this.CloudCover;
	}

	/**
	 * @param MobileLink the MobileLink to set
	 */
	public void setMobileLink(String MobileLink) {
		this.MobileLink = MobileLink;
	}

	/**
	 * @return the MobileLink
	 */
	public String getMobileLink() {
		return this.MobileLink;
	}
	
	/**
	 * @param Link the Link to set
	 */
	public void setLink(String Link) {
		this.Link = Link;
	}
	
	/**
	 * @return the Link
	 */
	public String getLink() {
		return this.Link;
	}

}
