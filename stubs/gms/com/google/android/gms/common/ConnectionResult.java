// Stand-in for Google Play services' ConnectionResult (play-services is not served here and needs
// the Play services app on a phone): only the result code the app compares against.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
