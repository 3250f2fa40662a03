// Stand-in for the Crashlytics crash-report service: prints what it is given to System.out.
package com.crashlytics.android;

public class Crashlytics {

    public static void setString(String key, String value) {
        System.out.println("Crashlytics: " + key + " = " + value);
    }

    public static void logException(Throwable throwable) {
        System.out.println("Crashlytics: exception " + throwable);
    }
}
