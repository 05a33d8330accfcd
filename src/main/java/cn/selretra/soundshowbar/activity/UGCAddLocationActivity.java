/*
 * Lets the user pick a nearby point of interest as the location for a piece of user content and
 * hands it back to the calling activity. The map first centers on the last known coordinates saved
 * in preferences. Enabling the map's my-location layer starts a location request, and the first
 * fix is written into the shared latLonPoint, after which location updates stop and an
 * asynchronous reverse-geocode is sent. The reverse-geocode result fills locationInfoModel, shows
 * the province, city and district, adds a marker and refills the POI list. A list tap returns the
 * chosen POI with result 16; the delete label returns 16 with no extra, and back returns 1.
 */
package cn.selretra.soundshowbar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.GaoDeLocationAdapter;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.support.UGCLocationInfoModel;
import cn.selretra.soundshowbar.utils.AMapUtils;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.List;

public class UGCAddLocationActivity extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener {
	public static final String ACTION_BAR_STRING = "我的位置";
	public static final String TAG = "UGCAddLocationActivity";
	Context context;
	/**
	 * The one point created in initData and changed in place by the location listener; getAddress
	 * and onRegeocodeSearched both read it.
	 */
	LatLonPoint latLonPoint;
	LatLng locationLatLng;
	/**
	 * Filled by onRegeocodeSearched and read by the list click handler, so a tap before any
	 * successful reverse-geocode copies the model's initial values into the chosen item.
	 */
	UGCLocationInfoModel locationInfoModel;
	double latitude;
	double longtitude;
	TextView deleteLocationText;
	Resources resources;
	GeocodeSearch geocoderSearch;
	MapView mapView;
	AMap aMap;
	TextView locationDetailShowText;
	PoiItem selectPoiIntem;
	ListView locationlistView;
	List<PoiItem> poiItems;
	GaoDeLocationAdapter adapter;
	LocationSource.OnLocationChangedListener mListener;
	LocationManagerProxy mAMapLocationManager;
	Marker locationMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_add_location);
		// Order matters: initData creates poiItems before initView wraps it in the adapter, and
		// initView creates mapView before initMapInfo reads its map.
		initData();
		initView(savedInstanceState);
		initMapInfo();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and destroys the location manager before the map view is torn
		// down.
		locationSource.deactivate();
		mapView.onDestroy();
		super.onDestroy();
	}

	public void initData() {
		context = this;
		resources = getResources();

		// Coordinates are stored as longs scaled by 1E08; if either key is missing, both are reset
		// to 0, so the map opens at latitude 0, longitude 0.
		long savelatitude = PreferencesUtils.getLong(context, "last_know_lat");
		long savelongtitude = PreferencesUtils.getLong(context, "last_know_lng");

		if (savelatitude == PreferencesUtils.LONG_KEY_NOT_FOUND || savelongtitude == PreferencesUtils.LONG_KEY_NOT_FOUND) {
			savelatitude = 0;
			savelongtitude = 0;
		}
		// Undoes the scaling, e.g. 3990000000 / 1E08 = 39.9 degrees.
		latitude = savelatitude / 1E08;
		longtitude = savelongtitude / 1E08;
		latLonPoint = new LatLonPoint(latitude, longtitude);
		poiItems = new ArrayList<PoiItem>();
		locationInfoModel = new UGCLocationInfoModel();
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, this);
	}

	public void initView(Bundle savedInstanceState) {
		initActionBarForLeftImageOptionAndTitle(ACTION_BAR_STRING,
				R.drawable.back_icon, -1, new OnLeftOptionClickListener() {
					@Override
					public void onClick() {
						// Back returns result 1 with no data intent.
						setResult(1);
						finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
				});
		setHeaderLayout(Color.parseColor("#FFFFFF"));
		setHeaderTitleColor(Color.parseColor("#000000"));
		mapView = (MapView) findViewById(R.id.map_show_view);
		mapView.onCreate(savedInstanceState);
		locationDetailShowText = (TextView) findViewById(R.id.location_detail_show);
		locationlistView = (ListView) findViewById(R.id.ugc_location_listview);
		deleteLocationText = (TextView) findViewById(R.id.delete_location_label);
		adapter = new GaoDeLocationAdapter(this, poiItems);
		locationlistView.setAdapter(adapter);
		locationlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes poiItems directly because the adapter was built on this
				// same list.
				selectPoiIntem = poiItems.get(position);
				Intent intent = new Intent();
				if (selectPoiIntem != null) {
					locationInfoModel.setLocation(selectPoiIntem.getTitle());
					// Province, city and district stored by the last reverse-geocode are written
					// into the item before it goes into the extras; the district goes into the
					// direction field.
					selectPoiIntem.setProvinceName(locationInfoModel
							.getProvince());
					selectPoiIntem.setCityName(locationInfoModel.getCity());
					selectPoiIntem.setDirection(locationInfoModel.getArea());
					intent.putExtra("ugc_location_selection",
							selectPoiIntem);
				}
				// Result 16 is set even when the item is null, in which case the intent has no
				// selection extra.
				setResult(16, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		deleteLocationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same result code 16 as a selection, so the caller can only tell a
				// cleared location by the missing "ugc_location_selection" extra.
				Intent intent = new Intent();
				setResult(16, intent);
				finish();
			}
		});
	}

	public void initMapInfo() {
		// The map is configured only once; turning on the my-location layer makes the map call
		// locationSource.activate.
		if (aMap == null) {
			aMap = mapView.getMap();
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle
					.myLocationIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.ugc_location));
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.setLocationSource(locationSource);
			aMap.setMyLocationEnabled(true);
		}
		geocoderSearch = new GeocodeSearch(this);
		// Centers on the stored point at zoom 15 before any fix arrives.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				AMapUtils.convertToLatLng(latLonPoint), 15));

	}

	private void addMarker(LatLng latLng, String desc, String title) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.title(title);
		markerOptions.snippet(desc);
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.round_location));
		locationMarker = aMap.addMarker(markerOptions);
		locationMarker.showInfoWindow();
		locationMarker.setSnippet(desc);
	}

	public void getAddress(final LatLonPoint latLonPoint) {
		// Looks for an address within 2000 of the point, in the AMap coordinate system.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 2000,
				"autonavi");
		// The listener is set before the async request so that the reply reaches
		// onRegeocodeSearched.
		geocoderSearch.setOnGeocodeSearchListener(this);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 响应地理编码
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * 响应逆地理编码
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 0 means success and 27 triggers a no-network toast; any other code is dropped
		// without feedback.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Appends the word for "nearby" to the formatted address; the result is used as
				// the marker snippet.
				String addressName = result.getRegeocodeAddress()
						.getFormatAddress() + "附近";
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtils.convertToLatLng(latLonPoint), 15));
				LatLng locationLatLng = new LatLng(latLonPoint.getLatitude(),
						latLonPoint.getLongitude());
				// If no POIs come back, nothing is updated: the list, text and model keep their
				// earlier contents and no toast is shown.
				if (result.getRegeocodeAddress().getPois().size() > 0) {
					String positionInfo = result.getRegeocodeAddress()
							.getProvince()
							+ " | "
							+ result.getRegeocodeAddress().getCity()
							+ " | "
							+ result.getRegeocodeAddress().getDistrict();
					locationInfoModel.setProvince(result.getRegeocodeAddress()
							.getProvince());
					locationInfoModel.setCity(result.getRegeocodeAddress()
							.getCity());
					locationInfoModel.setArea(result.getRegeocodeAddress()
							.getDistrict());
					// Scaled back to a long the same way as the saved preferences; the cast
					// truncates, e.g. 116.397 * 1E08 becomes 11639700000.
					locationInfoModel
							.setLongtitude((long) (locationLatLng.longitude * 1E08));
					locationInfoModel
							.setLatitude((long) (locationLatLng.latitude * 1E08));
					locationInfoModel.setArea(result.getRegeocodeAddress()
							.getDistrict());
					locationDetailShowText.setText(positionInfo);
					addMarker(locationLatLng, addressName, result
							.getRegeocodeAddress().getPois().get(0).getTitle());
					// Replaces the contents of the list the adapter holds, then notifies the
					// adapter so the ListView redraws.
					poiItems.clear();
					poiItems.addAll(result.getRegeocodeAddress().getPois());
					adapter.notifyDataSetChanged();
				}
			} else {
				ToastUtils.showShort(UGCAddLocationActivity.this, "没结果");
			}
		} else if (rCode == 27) {
			ToastUtils.showShort(UGCAddLocationActivity.this, "没网络");
		}
	}

	LocationSource locationSource = new LocationSource() {
		@Override
		public void deactivate() {
			// Dropping the listener and nulling the manager lets a later activate build a new one;
			// a second call, as from onDestroy after the first fix, finds the manager null and
			// skips the cleanup.
			mListener = null;
			if (mAMapLocationManager != null) {
				mAMapLocationManager.removeUpdates(aMapLocationListener);
				mAMapLocationManager.destory();
			}
			mAMapLocationManager = null;
		}

		@Override
		public void activate(LocationSource.OnLocationChangedListener listener) {

			// With no network, only a toast is shown: no listener is kept and no updates are
			// requested, so no reverse-geocode ever runs.
			if (!HttpUtils.isNetworkAvailable(context)) {
				ToastUtils.showShort(context, "请检查你的网络连接！");
			} else {
				mListener = listener;
				if (mAMapLocationManager == null) {
					mAMapLocationManager = LocationManagerProxy
							.getInstance(UGCAddLocationActivity.this);
				}
				// Fixes are delivered to aMapLocationListener.
				mAMapLocationManager.requestLocationUpdates(
						"lbs", -1, 1000,
						aMapLocationListener);

			}
		}
	};
	/**
	 * Only the AMapLocation overload does any work; the plain Location callbacks are empty.
	 */
	AMapLocationListener aMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			if (mListener != null) {
				// Passes the fix to the map so it can draw the my-location icon.
				mListener.onLocationChanged(aLocation);
			}

			if (aLocation != null) {
				Double geoLat = aLocation.getLatitude();
				Double geoLng = aLocation.getLongitude();
				// Writes into the shared point, so the camera move in onRegeocodeSearched goes to
				// this fix rather than to the saved one.
				latLonPoint.setLatitude(geoLat);
				latLonPoint.setLongitude(geoLng);
				locationLatLng = new LatLng(geoLat, geoLng);
				// one fix is enough: stop updates and reverse-geocode it
				locationSource.deactivate();
				getAddress(latLonPoint);
			}
		}
	};

}
