/*
 * Draws playback on a Google map that arrives asynchronously: onCreateView requests it, and
 * onMapReady stores it and runs setupMap. Until then the marker and route helpers return null and
 * zone drawing returns early. Telemetry positions build up in a shared list that feeds a dashed
 * route polyline, and the camera jumps to the route's first point once per arming of
 * followEnabled. A transparent marker carries the coordinate info window, which this class
 * inflates itself as the map's InfoWindowAdapter. No-fly zones are copied into a ZoneShape that is
 * cached on first use and drawn through MapShapeOverlay.
 */
package app.drone.map;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.base.BaseFragment;
import app.map.overlay4.MapShapeOverlay;
import app.map.overlay4.ZoneShape;
import app.playback.HomeInfoPlayback;
import app.playback.NoFlyZonePlayback;
import app.playback.SportStatePlayback;
import app.state.ShapeType;
import app.ui.panel.MapTypeListener;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as its own info-window adapter and map-ready callback; both are registered on the map in
 * onCreateView and setupMap.
 */
public class GoogleMapFragment extends BaseFragment
		implements GoogleMap.InfoWindowAdapter, OnMapReadyCallback {
	private MapView mapView;

	protected GoogleMap googleMap;

	private SharedPreferences prefs;

	private MapTypeListener mapTypeListener;

	private Marker homeMarker;

	private Marker aircraftMarker;

	/**
	 * Invisible marker whose only job is to show the coordinate info window above the aircraft.
	 */
	private Marker infoMarker;

	private Polyline routeLine;

	private MapShapeOverlay routeDrawer;

	/**
	 * Built on the first drawMission call and then reused by every later call.
	 */
	private ZoneShape routeBuilder;

	private Circle zoneCircle;

	private Circle areaCircle;
	/**
	 * Only cleared in onDestroy; nothing shown here adds to it.
	 */
	private List<Circle> circles = new CopyOnWriteArrayList<Circle>();

	/**
	 * Route history filled by updateAircraftTelemetry; created on first use by getPoints.
	 */
	private volatile List<LatLng> positions;

	private Bitmap.Config bitmapConfig;

	/**
	 * One-shot flag: updateRoute clears it on its first camera jump, and setFollowEnabled(true)
	 * arms it again.
	 */
	private boolean followEnabled = true;

	private static final PatternItem dashItem = new Dash(20);
	private static final PatternItem gapItem = new Gap(20);
	/**
	 * Alternating 20-pixel gaps and dashes, starting with a gap, used for the route line.
	 */
	private static final List<PatternItem> dashPattern = Arrays.asList(new PatternItem[]{gapItem, dashItem});
	/**
	 * Runs from onMapReady after googleMap is set; it also creates routeDrawer and the bitmap
	 * config that addPositionMarker needs.
	 */
	private void setupMap() {
		// Stores type 1 and applies it (1 is GoogleMap.MAP_TYPE_NORMAL), so toggleMapType always
		// moves to satellite next.
		prefs.edit().putInt("DroneMapType", 1).commit();
		googleMap.setMapType(1);
		this.bitmapConfig = Bitmap.Config.ARGB_8888;

		if (this.mapTypeListener != null)
			this.mapTypeListener.update(googleMap.getMapType());

		googleMap.getUiSettings().setCompassEnabled(false);
		googleMap.setTrafficEnabled(false);
		UiSettings settings = googleMap.getUiSettings();
		settings.setZoomControlsEnabled(false);
		settings.setTiltGesturesEnabled(false);
		// A map tap hides the open info window by default, so the tap handler opens the coordinate
		// window again.
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				if (infoMarker != null)
					infoMarker.showInfoWindow();
			}
		});
		googleMap.setInfoWindowAdapter(this);
		routeDrawer = new MapShapeOverlay(googleMap);
	}

	private synchronized String formatCoordinate(double coordinate) {
		return String.format("%.8f", coordinate);
	}

	/**
	 * Needs setupMap to have run first, since bitmapConfig is only set there.
	 */
	private Marker addPositionMarker(LatLng position) {
		if (googleMap == null) {
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(20, 20, this.bitmapConfig);
		// The 20x20 bitmap is left blank, and anchor v of 4.0 pins the point 80 pixels down, so
		// the image and its info window float 60 to 80 pixels above the position.
		MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(position).anchor(0.5f, 4.0f);
		return googleMap.addMarker(options);
	}

	/**
	 * Returns 0 when the map or camera position is missing, or when reading it throws.
	 */
	private synchronized float getCameraBearing() {
		try {
			if (googleMap != null) {
				CameraPosition cp = googleMap.getCameraPosition();
				if (cp != null) {
					return cp.bearing;
				}
			}
		} catch (Exception e) {
		}
		return 0.0f;
	}

	private Marker addAircraftMarker(LatLng position) {
		if (googleMap == null) {
			return null;
		}

		MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_fly_handpiece_location)).position(position);
		return googleMap.addMarker(options);
	}

	/**
	 * Builds a 3-wide yellow line with the dash pattern; returns null before the map is ready.
	 */
	private Polyline addRouteLine(List<LatLng> points) {
		if (googleMap == null) {
			return null;
		}

		PolylineOptions options = new PolylineOptions().addAll(points).color(Color.rgb(242, 188, 13)).width(3.0f);
		options.pattern(GoogleMapFragment.dashPattern);
		return googleMap.addPolyline(options);
	}

	/**
	 * The zone shape is built from the first boundary passed in; later calls redraw that cached
	 * shape and take only isForbidden from the new boundary.
	 */
	private void drawMission(NoFlyZonePlayback boundary, ShapeType style) {
		if (routeDrawer == null) {
			return;
		}

		// Shape 2 fills eight corner points, shape 0 sets only the radius, and shape 3 with edges
		// copies getNumEdges points, which getPoints must hold.
		if (routeBuilder == null) {
			routeBuilder = new ZoneShape();
			routeBuilder.getPoints().clear();
			routeBuilder.setFirstPoint(new LatLng(boundary.getNfzPoint().latitude, boundary.getNfzPoint().longitude));
			if (boundary.getPolygonShape() == 2) {
				routeBuilder.setSecondPoint(new LatLng(boundary.getA1Point().latitude, boundary.getA1Point().longitude));
				routeBuilder.setThirdPoint(new LatLng(boundary.getA2Point().latitude, boundary.getA2Point().longitude));
				routeBuilder.setSixthPoint(new LatLng(boundary.getB1Point().latitude, boundary.getB1Point().longitude));
				routeBuilder.setSeventhPoint(new LatLng(boundary.getB2Point().latitude, boundary.getB2Point().longitude));
				routeBuilder.setFourthPoint(new LatLng(boundary.getC1Point().latitude, boundary.getC1Point().longitude));
				routeBuilder.setFifthPoint(new LatLng(boundary.getC2Point().latitude, boundary.getC2Point().longitude));
				routeBuilder.setEighthPoint(new LatLng(boundary.getD1Point().latitude, boundary.getD1Point().longitude));
				routeBuilder.setNinthPoint(new LatLng(boundary.getD2Point().latitude, boundary.getD2Point().longitude));
			} else if (boundary.getPolygonShape() == 0) {
				routeBuilder.setRadius(boundary.getNoflyRadius());
			} else if (boundary.getNumEdges() > 0) {
				if (boundary.getPolygonShape() == 3) {
					for (int index = 0; index < boundary.getNumEdges(); index++) {
						LatLng tempPoint = new LatLng(((FLatLng) boundary.getPoints().get(index)).latitude, ((FLatLng) boundary.getPoints().get(index)).longitude);
						LatLng adjustedPoint = new LatLng(tempPoint.latitude, tempPoint.longitude);
						routeBuilder.getPoints().add(adjustedPoint);
					}
				}
			}

			routeBuilder.setSequence(boundary.getPolygonShape());
			routeBuilder.setFillAlpha(boundary.getHeightLimit());
			// Height limit goes into fill alpha and height-limit radius into z-index; the circle
			// branch later passes that z-index to addCircleOverlay.
			routeBuilder.setZIndex(boundary.getHeightLimitRadius());
			routeBuilder.setRadius(boundary.getNoflyRadius());
			routeBuilder.setOverlayStyle(style);
		}

		LatLng A = routeBuilder.getFirstPoint();
		LatLng B = routeBuilder.getSecondPoint();
		LatLng C = routeBuilder.getThirdPoint();
		LatLng D = routeBuilder.getFourthPoint();
		LatLng E = routeBuilder.getFifthPoint();
		LatLng F = routeBuilder.getSixthPoint();
		LatLng G = routeBuilder.getSeventhPoint();
		LatLng H = routeBuilder.getEighthPoint();
		LatLng I = routeBuilder.getNinthPoint();
		// The hexagon grid receives the corners reordered as NFZ point, D1, B1, C1, A1, A2, C2,
		// B2, D2.
		if (routeBuilder.getOverlayStyle() == ShapeType.CANDY) {
			LatLng[] vertices = new LatLng[]{A, H, F, D, B, C, E, G, I};
			routeDrawer.addHexagonGrid(vertices);
		} else if (routeBuilder.getOverlayStyle() == ShapeType.CIRCLE) {

			routeDrawer.addCircleOverlay(A, routeBuilder.getRadius(), routeBuilder.getZIndex(), boundary.isForbidden());
		} else if (routeBuilder.getOverlayStyle() == ShapeType.IRREGULAR) {
			List<LatLng> someEdges = routeBuilder.getPoints();
			LatLng[] vertices = new LatLng[someEdges.size()];
			someEdges.toArray(vertices);
			routeDrawer.addPolygonOverlay(vertices, boundary.isForbidden());
		}
	}

	/**
	 * Coordinates are used raw, with no conversion, and a position already in the history (by
	 * equals) is not appended again.
	 */
	public void updateAircraftTelemetry(SportStatePlayback sportState) {
		LatLng position = new LatLng(sportState.getLatitude(), sportState.getLongitude());
		List<LatLng> points = getPoints();
		if (!points.contains(position))
			points.add(position);


		// A new marker gets a centred anchor; rotation is only applied from the second call on.
		if (aircraftMarker == null) {
			aircraftMarker = addAircraftMarker(position);
			if (aircraftMarker != null) {
				aircraftMarker.setAnchor(0.5f, 0.5f);
			}
		} else {
			rotateAircraftMarker(sportState.getHeadingDegrees());
			aircraftMarker.setPosition(position);
		}

		String latitude = this.formatCoordinate(position.latitude);
		String longitude = this.formatCoordinate(position.longitude);
		// The info marker is created untitled; from the second call its title is the two 8-decimal
		// coordinates joined by a full-width comma, and its window is reopened.
		if (this.infoMarker == null) {
			this.infoMarker = addPositionMarker(position);
		} else {
			this.infoMarker.setPosition(position);
			this.infoMarker.setTitle(latitude + "，" + longitude);
			this.infoMarker.showInfoWindow();
		}

		updateRoute(points);
	}

	/**
	 * Created once the map exists, then only moved; calls made before the map is ready are
	 * dropped.
	 */
	public void updateHomeTelemetry(HomeInfoPlayback homeInfo) {
		LatLng position = new LatLng(homeInfo.getHomeLatitude(), homeInfo.getHomeLongitude());
		if (this.homeMarker == null) {
			if (googleMap != null) {
				MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.home_point)).position(position);
				homeMarker = googleMap.addMarker(options);
			}
		} else {
			homeMarker.setPosition(position);
		}
	}

	/**
	 * Uses the caller's route list as given and shows the coordinate window on the aircraft marker
	 * itself.
	 */
	public void updateAircraftPosition(LatLng position, List<LatLng> points) {
		if (position == null || points == null)
			return;

		if (aircraftMarker != null) {
			aircraftMarker.setPosition(position);
		} else {
			aircraftMarker = addAircraftMarker(position);
			if (aircraftMarker != null) {
				aircraftMarker.setAnchor(0.5f, 0.5f);
			}
		}

		if (aircraftMarker != null) {
			String latitude = this.formatCoordinate(position.latitude);
			String longitude = this.formatCoordinate(position.longitude);
			aircraftMarker.setTitle(latitude + "，" + longitude);
			aircraftMarker.showInfoWindow();
		}

		updateRoute(points);

	}

	/**
	 * Setting true makes the next updateRoute jump the camera again.
	 */
	public void setFollowEnabled(boolean value) {
		this.followEnabled = value;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Every marker's info window is this inflated layout showing the marker title; because a view
	 * is returned here, getInfoContents is not consulted.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.x8d_play_back_inforwindow, null);
		TextView tv_drone_location = (TextView) v.findViewById(R.id.drone_location);
		tv_drone_location.setText(marker.getTitle());
		return v;
	}

	@Override
	protected void initData() {

	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	protected void initView(View v) {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement MapTypeListener, or this cast throws
		// ClassCastException.
		this.mapTypeListener = (MapTypeListener) activity;
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		mapView = new MapView(requireContext());
		mapView.onCreate(state);
		mapView.setEnabled(true);
		mapView.setClickable(true);
		// Map setup is deferred to onMapReady; until it runs, googleMap and routeDrawer stay null.
		mapView.getMapAsync(this);
		return mapView;
	}

	/**
	 * Only the circles are still to be removed here: onDestroyView, which the fragment lifecycle
	 * runs first, already destroyed the map view and dropped its markers and route.
	 */
	@Override
	public void onDestroy() {
		if (mapTypeListener != null) {
			mapTypeListener = null;
		}

		if (zoneCircle != null) {
			zoneCircle.remove();
			zoneCircle = null;
		}

		if (areaCircle != null) {
			areaCircle.remove();
			areaCircle = null;
		}

		circles.clear();

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mapView != null) {
			mapView.onDestroy();
		}
		// Clearing these makes the next telemetry calls create fresh markers and a fresh route
		// once a new map is ready.
		googleMap = null;
		routeDrawer = null;
		aircraftMarker = null;
		infoMarker = null;
		homeMarker = null;
		routeLine = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
	}

	/**
	 * Negative headings are wrapped first, then the camera bearing is subtracted: -90 becomes 270,
	 * and with a bearing of 30 the marker is set to 240.
	 */
	public void rotateAircraftMarker(float angle) {
		if (aircraftMarker != null) {
			float rotation = getCameraBearing();
			if (angle < 0) {
				angle = 360 + angle;
			}

			aircraftMarker.setRotation(angle - rotation);
		}
	}

	/**
	 * Flips the stored type between normal and satellite and returns the new type; the preference
	 * changes even when the map is null.
	 */
	public int toggleMapType() {
		int mapType = GoogleMap.MAP_TYPE_NORMAL;
		int state = prefs.getInt("DroneMapType", GoogleMap.MAP_TYPE_NORMAL);
		if (state == GoogleMap.MAP_TYPE_NORMAL) {
			prefs.edit().putInt("DroneMapType", GoogleMap.MAP_TYPE_SATELLITE).commit();
			mapType = GoogleMap.MAP_TYPE_SATELLITE;
		} else {
			prefs.edit().putInt("DroneMapType", GoogleMap.MAP_TYPE_NORMAL).commit();
		}

		if (googleMap != null) {
			googleMap.setMapType(mapType);
		}

		return mapType;
	}

	/**
	 * Ignores a null map, leaving every drawing helper inactive.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (googleMap != null) {
			this.googleMap = googleMap;
			setupMap();
		}
	}

	/**
	 * Creates the polyline once and afterwards replaces its points.
	 */
	public void updateRoute(List<LatLng> points) {
		if (points == null)
			return;

		if (routeLine == null) {
			routeLine = addRouteLine(points);
		} else {
			routeLine.setPoints(points);
		}

		// The camera moves to the route's first point at zoom 18, without animation.
		if (followEnabled && googleMap != null) {
			this.setFollowEnabled(false);
			LatLng newLocation = points.get(0);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLocation, 18));
		}
	}

	/**
	 * Shape codes 0 and 1 draw a circle, 2 the hexagon grid and 3 a polygon; any other code draws
	 * nothing.
	 */
	public void drawMissionByType(NoFlyZonePlayback boundary) {
		switch (boundary.getPolygonShape()) {
			case 0:
			case 1:
				drawMission(boundary, ShapeType.CIRCLE);
				break;
			case 2:
				drawMission(boundary, ShapeType.CANDY);
				break;
			case 3:
				drawMission(boundary, ShapeType.IRREGULAR);
				break;
		}
	}

	/**
	 * Lazily creates the shared history list; the same instance is returned on every later call.
	 */
	public List<LatLng> getPoints() {
		if (positions == null)
			positions = new LinkedList<LatLng>();
		return positions;
	}

}
