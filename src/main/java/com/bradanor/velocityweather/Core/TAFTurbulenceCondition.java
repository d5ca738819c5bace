/*
 * Holds one turbulence entry of a TAF period: an intensity kept both as encoded text and as
 * decoded text, plus a lower and an upper altitude; each value stays null until its setter runs.
 */
package com.bradanor.velocityweather.Core;

/**
 * <code>TAFTurbulenceCondition</code> contains all the turbulence condition info for a TAFPeriod.
 */
public class TAFTurbulenceCondition 
{
	/**
	 * The two intensity strings are independent; setting one never fills in the other.
	 */
	private String intensityEncoded;
	private String intensityDecoded;
	private DataValue altitudeMin;
	private DataValue altitudeMax;

	public void setIntensityEncoded(String intensityEncoded) 
	{
		this.intensityEncoded = intensityEncoded;
	}

	public void setIntensityDecoded(String intensityDecoded) 
	{
		this.intensityDecoded = intensityDecoded;
	}

	public void setAltitudeMin(DataValue altitudeMin) 
	{
		this.altitudeMin = altitudeMin;
	}

	public void setAltitudeMax(DataValue altitudeMax) 
	{
		this.altitudeMax = altitudeMax;
	}
	
	public String getIntensityEncoded()
	{
		return this.intensityEncoded;
	}

	public String getIntensityDecoded()
	{
		return this.intensityDecoded; 
	}

	public DataValue getAltitudeMin()
	{
		return this.altitudeMin; 
	}

	public DataValue getAltitudeMax()
	{
		return this.altitudeMax;
	} 
}
