package com.draronor.turkeyhunt.weather.accuweather.model;

import com.google.api.client.util.Key;

public class TimeZone {
	@Key("Code")
	private String Code;
	
	@Key("Name")
	private String Name;
	
	/**
	 * Offset from GMT in hours, kept as a double so that fractional zones fit.
	 */
	@Key("GmtOffset")
	private double GmtOffset;
	
	@Key("IsDaylightSaving")
	private boolean IsDaylightSaving;

	/**
	 * Kept as the raw string from the response and never parsed here.
	 */
	@Key("NextOffsetChange")
	private String NextOffsetChange;
	
	/**
	 * @param Code the Code to set
	 */
	public void setCode(String Code) {
		this.Code = Code;
	}

	/**
	 * @return the Code
	 */
	public String getCode() {
		return this.Code;
	}	
	
	/**
	 * @param Name the Name to set
	 */
	public void setName(String Name) {
		this.Name = Name;
	}

	/**
	 * @return the Name
	 */
	public String getName() {
		return this.Name;
	}
	
	/**
	 * @param NextOffsetChange the NextOffsetChange to set
	 */
	public void setNextOffsetChange(String NextOffsetChange) {
		this.NextOffsetChange = NextOffsetChange;
	}

	/**
	 * @return the NextOffsetChange
	 */
	public String getNextOffsetChange() {
		return this.NextOffsetChange;
	}
	
	/**
	 * @return the GmtOffset
	 */
	public double getGmtOffset() {
		return GmtOffset;
	}

	/**
	 * @param GmtOffset the GmtOffset to set
	 */
	public void setGmtOffset(double GmtOffset) {
		this.GmtOffset = GmtOffset;
	}

	/**
	 * @return the IsDaylightSaving
	 */
	public boolean getIsDaylightSaving() {
		return IsDaylightSaving;
	}

	/**
	 * @param IsDaylightSaving the IsDaylightSaving to set
	 */
	public void setIsDaylightSaving(boolean IsDaylightSaving) {
		this.IsDaylightSaving = IsDaylightSaving;
	}
	
}
