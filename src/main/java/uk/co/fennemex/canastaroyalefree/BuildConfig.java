package uk.co.fennemex.canastaroyalefree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
