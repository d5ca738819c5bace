package com.bradanor.mobilemet;

/**
 * Declaration order is cursor column order. ordinal() serves as the column index, so do not
 * reorder or insert constants.
 */
public enum WeatherDataProvider$WxCols {
/*0*/ _id,
/*1*/ ts,
/*2*/ lat,
/*3*/ lon,
/*4*/ tz,
/*5*/ tmp,
/*6*/ wxdesc,
/*7*/ wxcode,
/*8*/ day
}
