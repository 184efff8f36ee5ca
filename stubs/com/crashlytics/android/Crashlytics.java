/*
 * Stand-in for the Crashlytics crash-report kit (an outside service that is not rebuilt): it
 * reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
