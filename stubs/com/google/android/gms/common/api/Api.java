// Stand-in for Google Play services' Api: a name for an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public class Api {
}
