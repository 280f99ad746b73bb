package com.draronor.turkeyhunt.weather.accuweather.model;

import com.google.api.client.util.Key;

/**
 * One reading in one unit, e.g. {"Value": 61.0, "Unit": "F", "UnitType": 18}.
 */
public class Sample {
	
	@Key("Value")
	private double Value;
	
	@Key("Unit")
	private String Unit;
	
	/**
	 * AccuWeather's numeric unit code, e.g. 17 for Celsius and 18 for Fahrenheit.
	 */
	@Key("UnitType")
	private int UnitType;

	/**
	 * @param Value the Value to set
	 */
	public void setValue(double Value) {
		this.Value = Value;
	}

	/**
	 * @return the Value
	 */
	public double getValue() {
		return this.Value;
	}

	/**
	 * @param Unit the Unit to set
	 */
	public void setUnit(String Unit) {
		this.Unit = Unit;
	}

	/**
	 * @return the Unit
	 */
	public String getUnit() {
		return this.Unit;
	}

	/**
	 * @param UnitType the UnitType to set
	 */
	public void setUnitType(int UnitType) {
		this.UnitType = UnitType;
	}

	/**
	 * @return the UnitType
	 */
	public int getUnitType() {
		return this.UnitType;
	}
	
	/**
	 * Value and unit for display. A whole value loses its ".0"; temperatures get a degree sign and
	 * no space ("61°F"), other units a space ("0.12 in", "29.92 inHg", "9 mi/h").
	 */
	public String getDisplayText() {
		String value;
		if (Value == Math.floor(Value) && !Double.isInfinite(Value)) {
			value = String.valueOf((long) Value);
		} else {
			value = String.valueOf(Value);
		}
		if (Unit == null) {
			return value;
		}
		if (UnitType == 17 || UnitType == 18 || "F".equals(Unit) || "C".equals(Unit)) {
			return value + "\u00B0" + Unit;
		}
		return value + " " + Unit;
	}
}
