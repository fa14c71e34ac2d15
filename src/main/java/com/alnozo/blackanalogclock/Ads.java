/*
 * Holds three public static, non-final strings: INADMOBID, BNADMOBID and MOBDEVCID.
 */
package com.alnozo.blackanalogclock;

public class Ads {
    public static String INADMOBID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public static String BNADMOBID = "YOUR_BANNER_AD_UNIT_ID";

    public static String MOBDEVCID = "MD";
}
