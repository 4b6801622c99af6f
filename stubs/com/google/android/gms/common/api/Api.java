// Stand-in for Google Play services' Api (com.google.android.gms.common.api.Api): Play services is a
// host program that can't run here. An Api only names what a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public class Api {
}
