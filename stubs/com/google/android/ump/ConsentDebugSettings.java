/*
 * Stand-in for the User Messaging Platform (com.google.android.ump), the ad-consent service, which is
 * not rebuilt here.  Debug settings of a consent request.
 */
package com.google.android.ump;

public class ConsentDebugSettings {
}
