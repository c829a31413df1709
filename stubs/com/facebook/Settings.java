// Stand-in for the Facebook SDK's Settings: logging is not changed.
package com.facebook;

public class Settings {
    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
