package com.alnozo.blackanalogclock;

/**
 * InterstitialAdmob passes interstitial as ad unit id; requests name MOBDEVCID as test device id.
 */
public class Ads_RomanKey {

    public static String interstitial = "YOUR_INTERSTITIAL_AD_UNIT_ID_2";

    public static String BNADMOBID = "YOUR_BANNER_AD_UNIT_ID";


    public static String MOBDEVCID = "MD";
}
