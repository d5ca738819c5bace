/*
 * Holds one sky layer of a TAF period as a cover amount, a base height and an optional cloud type,
 * each written by its setter and read back unchanged; all three stay null until set.
 */
package com.bradanor.velocityweather.Core;

/**
 * <code>TAFSkyCondition</code> contains all the sky condition info for a TAFPeriod 
 */
public class TAFSkyCondition
{
	public enum SkyCover
	{
		NSC,
		SKC,
		CLR,
		FEW,
		SCT,
		BKN,
		OVC,
		OVX
	}
	
	public enum CloudType
	{
		CB,
		CU,
		TCU
	}
	
	private SkyCover skyCover;
	private DataValue base;
	private CloudType cloudType;

	public void setSkyCover(SkyCover skyCover) 
	{
		this.skyCover = skyCover;
	}
	
	public void setCloudType(CloudType cloudType) 
	{
		this.cloudType = cloudType;
	}

	public void setBase(DataValue base) 
	{
		this.base = base;
	}
	
	public SkyCover getSkyCover()
	{
		return skyCover;
	}
	
	public DataValue getBase()
	{
		return base;
	}
	
	public CloudType getCloudType()
	{
		return cloudType;
	}
}
