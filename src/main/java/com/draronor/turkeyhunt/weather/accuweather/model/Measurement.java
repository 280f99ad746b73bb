package com.draronor.turkeyhunt.weather.accuweather.model;

import com.google.api.client.util.Key;

/**
 * A value reported in both metric and imperial units, each parsed from its own JSON key.
 */
public class Measurement {
	
	@Key("Metric")
	private Sample Metric;
	
	@Key("Imperial")
	private Sample Imperial;
	
	/**
	 * @param Metric the Metric to set
	 */
	public void setMetric(Sample Metric) {
		this.Metric = Metric;
	}

	/**
	 * @return the Metric
	 */
	public Sample getMetric() {
		return this.Metric;
	}
	
	/**
	 * @param Imperial the Imperial to set
	 */
	public void setIpmerial(Sample Imperial) {
		this.Imperial = Imperial;
	}

	/**
	 * @return the Imperial
	 */
	public Sample getImperial() {
		return this.Imperial;
	}
	
	/**
	 * Returns "value unit", or an empty string when the metric sample is absent.
	 */
	public String MetricToString() {
		String ret = "";
		if (Metric != null) {
			ret = Metric.getValue() + " " + Metric.getUnit();
		}
		return ret;
	}
	
	public String ImperialToString() {
		String ret = "";
		if (Imperial != null) {
			ret = Imperial.getValue() + " " + Imperial.getUnit();
		}
		return ret;
	}
}
