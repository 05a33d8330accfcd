// Stand-in for the AMap search SDK's GeocodeResult (only the members the app calls; not the real SDK).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
