// Stand-in for the weather API's astronomy service: the sun's and moon's positions, rise and set
// times and the moon's phase, computed from the date and place (low-precision formulas, good to
// about a minute for the sun and a few minutes for the moon).
package standin.server;

import java.util.ArrayList;
import java.util.List;

final class Astronomy {
    static final double SYNODIC_MONTH = 29.530588853;
    /** A new moon: 2000-01-06 18:14 UTC, in epoch milliseconds. */
    static final long NEW_MOON_EPOCH = 947182440000L;
    static final String[] PHASES = {"New", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full",
            "Waning Gibbous", "Last Quarter", "Waning Crescent"};
    /** The moon's age in days at which each phase after "New" begins; quarters last two days. */
    static final double[] PHASE_STARTS = {1, 6.38, 8.38, 13.77, 15.77, 21.15, 23.15, 28.53};

    private Astronomy() {
    }

    /** Sun and moon positions: {right ascension, declination} in degrees, and the distance. */
    static double[] sun(long millis) {
        double t = (julianDay(millis) - 2451545.0) / 36525;
        double l0 = 280.46646 + t * (36000.76983 + t * 0.0003032);
        double m = rad(357.52911 + t * (35999.05029 - 0.0001537 * t));
        double c = Math.sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t)) + Math.sin(2 * m) * (0.019993 - 0.000101 * t)
                + Math.sin(3 * m) * 0.000289;
        double omega = rad(125.04 - 1934.136 * t);
        double lambda = rad(l0 + c - 0.00569 - 0.00478 * Math.sin(omega));
        double eps = rad(23.439291 - 0.0130042 * t + 0.00256 * Math.cos(omega));
        return new double[]{deg(Math.atan2(Math.cos(eps) * Math.sin(lambda), Math.cos(lambda))),
                deg(Math.asin(Math.sin(eps) * Math.sin(lambda))), 0};
    }

    static double[] moon(long millis) {
        double d = julianDay(millis) - 2451543.5;
        double n = 125.1228 - 0.0529538083 * d, w = 318.0634 + 0.1643573223 * d, e = 0.0549;
        double m = 115.3654 + 13.0649929509 * d, ms = 356.0470 + 0.9856002585 * d;
        double mr = rad(m), big = mr + e * Math.sin(mr) * (1 + e * Math.cos(mr));
        double xv = 60.2666 * (Math.cos(big) - e), yv = 60.2666 * Math.sqrt(1 - e * e) * Math.sin(big);
        double v = Math.atan2(yv, xv), r = Math.hypot(xv, yv), nr = rad(n), vw = v + rad(w), i = rad(5.1454);
        double xh = r * (Math.cos(nr) * Math.cos(vw) - Math.sin(nr) * Math.sin(vw) * Math.cos(i));
        double yh = r * (Math.sin(nr) * Math.cos(vw) + Math.cos(nr) * Math.sin(vw) * Math.cos(i));
        double zh = r * Math.sin(vw) * Math.sin(i);
        double lm = n + w + m, ls = 282.9404 + 4.70935e-5 * d + ms, dd = rad(lm - ls), f = rad(lm - n);
        double msr = rad(ms);
        double lon = deg(Math.atan2(yh, xh)) - 1.274 * Math.sin(mr - 2 * dd) + 0.658 * Math.sin(2 * dd) - 0.186 * Math.sin(msr)
                - 0.059 * Math.sin(2 * mr - 2 * dd) - 0.057 * Math.sin(mr - 2 * dd + msr) + 0.053 * Math.sin(mr + 2 * dd)
                + 0.046 * Math.sin(2 * dd - msr) + 0.041 * Math.sin(mr - msr) - 0.035 * Math.sin(dd) - 0.031 * Math.sin(mr + msr)
                - 0.015 * Math.sin(2 * f - 2 * dd) + 0.011 * Math.sin(mr - 4 * dd);
        double lat = deg(Math.atan2(zh, Math.hypot(xh, yh))) - 0.173 * Math.sin(f - 2 * dd) - 0.055 * Math.sin(mr - f - 2 * dd)
                - 0.046 * Math.sin(mr + f - 2 * dd) + 0.033 * Math.sin(f + 2 * dd) + 0.017 * Math.sin(2 * mr + f);
        r += -0.58 * Math.cos(mr - 2 * dd) - 0.46 * Math.cos(2 * dd);
        double ecl = rad(23.4393 - 3.563e-7 * d), lo = rad(lon), la = rad(lat);
        double xe = Math.cos(la) * Math.cos(lo);
        double ye = Math.cos(ecl) * Math.cos(la) * Math.sin(lo) - Math.sin(ecl) * Math.sin(la);
        double ze = Math.sin(ecl) * Math.cos(la) * Math.sin(lo) + Math.cos(ecl) * Math.sin(la);
        return new double[]{deg(Math.atan2(ye, xe)), deg(Math.atan2(ze, Math.hypot(xe, ye))), r};
    }

    /**
     * {altitude, azimuth from north, hour angle} in degrees of a body at a place; the moon's
     * altitude is topocentric (parallax from its distance in earth radii).
     */
    static double[] horizontal(double[] body, long millis, double lat, double lon) {
        double gmst = 280.46061837 + 360.98564736629 * (julianDay(millis) - 2451545.0);
        double h = rad(normalize(gmst + lon - body[0])), dec = rad(body[1]), phi = rad(lat);
        double alt = Math.asin(Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(h));
        if (body[2] > 0) {
            alt -= Math.asin(1 / body[2]) * Math.cos(alt);
        }
        double az = Math.atan2(Math.sin(h), Math.cos(h) * Math.sin(phi) - Math.tan(dec) * Math.cos(phi));
        return new double[]{deg(alt), (deg(az) + 540) % 360, deg(h)};
    }

    static double altitude(boolean moon, long millis, double lat, double lon) {
        return horizontal(moon ? moon(millis) : sun(millis), millis, lat, lon)[0];
    }

    /**
     * The times in [start, start + 1 day) at which the body's altitude crosses the given one,
     * each as {millis, +1 rising / -1 setting}; or with altitude NaN, where it crosses the
     * meridian (hour angle from negative to positive).
     */
    static List<long[]> crossings(boolean moon, long start, double lat, double lon, double altitude) {
        List<long[]> found = new ArrayList<>();
        long step = 10 * 60000L;
        double previous = value(moon, start, lat, lon, altitude);
        for (long t = start + step; t <= start + 86400000L; t += step) {
            double current = value(moon, t, lat, lon, altitude);
            boolean meridian = Double.isNaN(altitude);
            if ((previous < 0) != (current < 0) && (!meridian || previous < 0 && previous > -90)) {
                long low = t - step, high = t;
                while (high - low > 1000) {
                    long mid = (low + high) / 2;
                    if ((value(moon, mid, lat, lon, altitude) < 0) == (previous < 0)) {
                        low = mid;
                    } else {
                        high = mid;
                    }
                }
                found.add(new long[]{(low + high) / 2, previous < 0 ? 1 : -1});
            }
            previous = current;
        }
        return found;
    }

    private static double value(boolean moon, long millis, double lat, double lon, double altitude) {
        if (Double.isNaN(altitude)) {
            return horizontal(moon ? moon(millis) : sun(millis), millis, lat, lon)[2];
        }
        return altitude(moon, millis, lat, lon) - altitude;
    }

    /** The moon's age in days since the last mean new moon. */
    static double moonAge(long millis) {
        double age = (millis - NEW_MOON_EPOCH) / 86400000.0 % SYNODIC_MONTH;
        return age < 0 ? age + SYNODIC_MONTH : age;
    }

    static String phaseName(double age) {
        int phase = 0;
        for (int i = 0; i < PHASE_STARTS.length; i++) {
            if (age >= PHASE_STARTS[i]) {
                phase = (i + 1) % PHASES.length;
            }
        }
        return PHASES[phase];
    }

    static double julianDay(long millis) {
        return millis / 86400000.0 + 2440587.5;
    }

    static double normalize(double degrees) {
        double d = ((degrees % 360) + 360) % 360;
        return d > 180 ? d - 360 : d;
    }

    private static double rad(double degrees) {
        return Math.toRadians(degrees);
    }

    private static double deg(double radians) {
        return Math.toDegrees(radians);
    }
}
