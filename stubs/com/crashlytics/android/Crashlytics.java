// Stand-in for Crashlytics (com.crashlytics.android), the crash-report kit handed to Fabric.with;
// no crash report leaves the device in this build.
package com.crashlytics.android;

public class Crashlytics {
}
