/*
 * Turns playback telemetry into elements on a Bing vector MapView that is built when the fragment
 * creates its view. Aircraft and home coordinates pass through CoordinateConverter.convert before
 * placement. Aircraft positions build up in a lazily created list that backs the route polyline,
 * and the first route update with a point centres the camera once. No-fly zones are copied into a
 * GeoShapeData and drawn by a MicrosoftOverlay as a circle, a nine-point region or a free polygon,
 * chosen by the zone's shape code. Lifecycle callbacks are forwarded to the MapView.
 */
package app.drone.map;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.microsoft.maps.CopyrightDisplay;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapAnimationKind;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapImage;
import com.microsoft.maps.MapPolyline;
import com.microsoft.maps.MapRenderMode;
import com.microsoft.maps.MapScene;
import com.microsoft.maps.MapStyleSheet;
import com.microsoft.maps.MapStyleSheets;
import com.microsoft.maps.MapView;

import app.base.BaseFragment;
import app.control.DeviceState;
import app.control.PrefKeys;
import geo.CoordinateConverter;
import app.map.overlay4.GeoShapeData;
import app.map.overlay4.MicrosoftOverlay;
import app.map.overlay4.TerrainGeopath;
import app.map.overlay4.TerrainGeopoint;
import app.playback.HomeInfoPlayback;
import app.playback.NoFlyZonePlayback;
import app.playback.SportStatePlayback;
import app.state.ShapeType;
import app.ui.panel.MapTypeListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Renders flight playback on a Bing vector map: aircraft icon, home icon, dashed route and no-fly
 * zone overlays. All map elements live in the one element layer added in initMap, and
 * onDestroyView removes them from it.
 */
public class BingMapFragment extends BaseFragment {

	/**
	 * Created in initMap and set to null in onDestroyView; the element helpers return null while
	 * it is null.
	 */
	private MapView mapView;

	/**
	 * Holds every icon and polyline this fragment adds, so onDestroyView can remove them by
	 * reference.
	 */
	private MapElementLayer elementLayer;

	private SharedPreferences prefs;

	/**
	 * Route history filled by updateAircraftTelemetry; created on first use by getPositions.
	 */
	private volatile List<Geoposition> positions;

	private MapTypeListener mapTypeListener;

	private MapIcon homeIcon;

	private MapIcon aircraftIcon;

	private MapPolyline routePolyline;

	/**
	 * Draws the zone overlays onto mapView; drawMission does nothing until initMap has set it.
	 */
	private MicrosoftOverlay routeDrawer;

	/**
	 * One-shot flag: updateRoute clears it on its first camera jump, and setFollowEnabled(true)
	 * arms it again.
	 */
	private boolean followEnabled = true;

	/**
	 * Must run before any telemetry call, because it creates both mapView and elementLayer, which
	 * the add helpers write into.
	 */
	private void initMap(Bundle state) {
		mapView = new MapView(getContext(), MapRenderMode.VECTOR);
		mapView.setCredentialsKey("YOUR_BING_MAPS_KEY");
		mapView.onCreate(state);
		elementLayer = new MapElementLayer();
		mapView.getLayers().add(elementLayer);

		mapView.getUserInterfaceOptions().setCompassButtonVisible(false);
		mapView.getUserInterfaceOptions().setStylePickerButtonVisible(false);
		mapView.getUserInterfaceOptions().setTiltButtonVisible(false);
		mapView.getUserInterfaceOptions().setUserLocationButtonVisible(false);
		mapView.getUserInterfaceOptions().setZoomButtonsVisible(false);
		mapView.getUserInterfaceOptions().setCopyrightDisplay(CopyrightDisplay.ALLOW_HIDING);
		// Chooses the initial style from the device mode; a mode matching neither constant keeps
		// the MapView's default style.
		if (DeviceState.getInstance().getMode() == PrefKeys.defaultCount) {
			mapView.setMapStyleSheet(MapStyleSheets.roadLight());
		} else if (DeviceState.getInstance().getMode() == PrefKeys.defaultLevel) {
			mapView.setMapStyleSheet(MapStyleSheets.aerial());
		}

		// Stores type 1 whatever style was chosen above, so the next toggleMapStyle always
		// switches to aerial first.
		prefs.edit().putInt("DroneMapType",1).commit();
		routeDrawer = new MicrosoftOverlay(mapView);
	}

	/**
	 * Eight decimals, e.g. 22.5 becomes "22.50000000"; String.format uses the default locale, so
	 * the decimal separator can differ.
	 */
	private synchronized String formatCoordinate(double value) {
		return String.format("%.8f", value);
	}

	/**
	 * Camera heading in degrees, used to keep the aircraft icon's rotation relative to the rotated
	 * map.
	 */
	private synchronized float getMapHeading() {
		return (float) mapView.getMapCamera().getHeading();
	}

	/**
	 * Rotation is map heading minus aircraft heading: a heading of 90 with the map at 30 gives
	 * -60.
	 */
	private void rotateAircraftIcon(float angle) {
		if (aircraftIcon != null) {
			float heading = getMapHeading();
			aircraftIcon.setRotation((-angle + heading));
		}
	}

	/**
	 * Creates the polyline on the first call and only replaces its path afterwards, so one route
	 * element exists until onDestroyView removes it.
	 */
	private void updateRoute(List<Geoposition> points) {
		if (points == null)
			return;

		if (routePolyline == null) {
			routePolyline = addRoute(points);
		} else {
			routePolyline.setPath(new TerrainGeopath(points));
		}

		// Centres on the first point at zoom 17 only once, then turns following off. Calling
		// setFollowEnabled(true) arms one more jump. An empty list leaves following on until a
		// later call brings a point.
		if (followEnabled && mapView != null && !points.isEmpty()) {
			setFollowEnabled(false);
			mapView.setScene(MapScene.createFromLocationAndZoomLevel(new TerrainGeopoint(points.get(0)), 17), MapAnimationKind.NONE);
		}
	}

	/**
	 * The bitmap is decoded through the base class's context field, so that context must already
	 * be set.
	 */
	private MapIcon addAircraftIcon(Geoposition position) {
		if (mapView == null)
			return null;

		MapIcon aircraftIcon = new MapIcon();
		Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_fly_handpiece_location);
		aircraftIcon.setImage(new MapImage(bitmap));
		aircraftIcon.setLocation(new TerrainGeopoint(position));
		// Centres the image on the location instead of pinning it at an edge, so rotation turns it
		// about the aircraft's point.
		aircraftIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
		elementLayer.getElements().add(aircraftIcon);
		return aircraftIcon;
	}

	/**
	 * Yellow, dashed and 1 wide; returns null before initMap has run, and updateRoute then tries
	 * again on the next call.
	 */
	private MapPolyline addRoute(List<Geoposition> points) {
		if (mapView == null)
			return null;

		MapPolyline routeLine = new MapPolyline();
		routeLine.setPath(new TerrainGeopath(points));
		routeLine.setStrokeDashed(true);
		routeLine.setStrokeColor(Color.rgb(242, 188, 13));
		routeLine.setStrokeWidth(1);
		elementLayer.getElements().add(routeLine);
		return routeLine;
	}

	/**
	 * Copies the playback zone into a GeoShapeData and picks the overlay call from style; the
	 * caller chooses style from the same shape code.
	 */
	private void drawMission(NoFlyZonePlayback missionBuilder, ShapeType style) {

		if (routeDrawer == null) {
			return;
		}

		GeoShapeData overlayData = new GeoShapeData();
		overlayData.setVertex1(new Geoposition(missionBuilder.getNfzPoint().latitude, missionBuilder.getNfzPoint().longitude));

		// Shape code 2 supplies eight extra corner points; other codes leave vertices 2 to 9
		// unset.
		if (missionBuilder.getPolygonShape() == 2) {
			overlayData.setVertex2(new Geoposition(missionBuilder.getA1Point().latitude, missionBuilder.getA1Point().longitude));
			overlayData.setVertex3(new Geoposition(missionBuilder.getA2Point().latitude, missionBuilder.getA2Point().longitude));
			overlayData.setVertex6(new Geoposition(missionBuilder.getB1Point().latitude, missionBuilder.getB1Point().longitude));
			overlayData.setVertex7(new Geoposition(missionBuilder.getB2Point().latitude, missionBuilder.getB2Point().longitude));
			overlayData.setVertex4(new Geoposition(missionBuilder.getC1Point().latitude, missionBuilder.getC1Point().longitude));
			overlayData.setVertex5(new Geoposition(missionBuilder.getC2Point().latitude, missionBuilder.getC2Point().longitude));
			overlayData.setVertex8(new Geoposition(missionBuilder.getD1Point().latitude, missionBuilder.getD1Point().longitude));
			overlayData.setVertex9(new Geoposition(missionBuilder.getD2Point().latitude, missionBuilder.getD2Point().longitude));
		}

		overlayData.setVertexCount(missionBuilder.getPolygonShape());
		// Height limit goes into the index slot and height-limit radius into the z-index slot; the
		// circle branch passes that z-index to drawCircle.
		overlayData.setIndex(missionBuilder.getHeightLimit());
		overlayData.setZIndex(missionBuilder.getHeightLimitRadius());
		overlayData.setRadius(missionBuilder.getNoflyRadius());
		overlayData.getPoints().clear();

		// Only shape 3 copies the free-form points; getPoints must hold at least getNumEdges
		// entries, or get(i) throws.
		if (missionBuilder.getNumEdges() > 0) {
			if (missionBuilder.getPolygonShape() == 3) {
				for (int i = 0; i < missionBuilder.getNumEdges(); i++) {
					FLatLng loaded = (FLatLng) missionBuilder.getPoints().get(i);
					overlayData.getPoints().add(new Geoposition(loaded.latitude, loaded.longitude));
				}
			}
		}

		overlayData.setStyle(style);

		Geoposition A = overlayData.getVertex1();
		Geoposition B = overlayData.getVertex2();
		Geoposition C = overlayData.getVertex3();
		Geoposition D = overlayData.getVertex4();
		Geoposition E = overlayData.getVertex5();
		Geoposition F = overlayData.getVertex6();
		Geoposition G = overlayData.getVertex7();
		Geoposition H = overlayData.getVertex8();
		Geoposition I = overlayData.getVertex9();

		// The region array reorders the corners as NFZ point, D1, B1, C1, A1, A2, C2, B2, D2; the
		// overlay reads them in that order.
		if (overlayData.getStyle() == ShapeType.CANDY) {
			Geoposition[] vertices = new Geoposition[]{A, H, F, D, B, C, E, G, I};
			this.routeDrawer.drawRegion(vertices);
		} else if (overlayData.getStyle() == ShapeType.CIRCLE) {
			// Uses the NFZ point as centre with the no-fly radius; isForbidden is passed straight
			// through to the overlay.
			this.routeDrawer.drawCircle(A, overlayData.getRadius(), overlayData.getZIndex(), missionBuilder.isForbidden());
		} else if (overlayData.getStyle() == ShapeType.IRREGULAR) {
			List<Geoposition> someEdges = overlayData.getPoints();
			Geoposition[] vertices = new Geoposition[someEdges.size()];
			someEdges.toArray(vertices);
			this.routeDrawer.drawPolygon(vertices, missionBuilder.isForbidden());
		}
	}

	/**
	 * Places the aircraft from an externally supplied position and route, converting only the
	 * aircraft position, not the route points.
	 */
	public void updateAircraftPosition(Geoposition position, List<Geoposition> points) {
		if (position == null || points == null)
			return;

		FLatLng adjusted = CoordinateConverter.convert(position.getLatitude(), position.getLongitude());
		Geoposition adjustedPosition = new Geoposition(adjusted.latitude, adjusted.longitude, position.getAltitude());
		List<Geoposition> positions = new ArrayList<Geoposition>();
		// Copies every point except the last, e.g. a list of 5 yields 4 route points, and an empty
		// or one-point list yields none.
		for (int index = 0; index < points.size() - 1; index++) {
			positions.add(index, points.get(index));
		}

		// Moves an existing icon, otherwise creates one; creation returns null before the map
		// exists, and the title step is then skipped.
		if (aircraftIcon != null) {
			aircraftIcon.setLocation(new TerrainGeopoint(adjustedPosition));
		} else {
			aircraftIcon = addAircraftIcon(adjustedPosition);
		}

		if (aircraftIcon != null) {
			String latitude = this.formatCoordinate(adjustedPosition.getLatitude());
			String longitude = this.formatCoordinate(adjustedPosition.getLongitude());
			aircraftIcon.setTitle("(" + latitude + ", " + longitude + ")");
		}

		// Draws the trimmed copy, not the shared positions list.
		updateRoute(positions);
	}

	/**
	 * Setting true makes the next updateRoute with points jump the camera again.
	 */
	public void setFollowEnabled(boolean value) {
		followEnabled = value;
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
		// The MapView itself is returned as the fragment's root view.
		this.initMap(state);
		return mapView;
	}

	@Override
	public void onDestroy() {
		if (mapTypeListener != null) {
			mapTypeListener = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Elements are taken off the layer before the MapView is destroyed, and the fields are
		// cleared so later updates recreate them.
		if (homeIcon != null) {
			elementLayer.getElements().remove(homeIcon);
			homeIcon = null;
		}

		if (aircraftIcon != null) {
			elementLayer.getElements().remove(aircraftIcon);
			aircraftIcon = null;
		}

		if (routePolyline != null) {
			elementLayer.getElements().remove(routePolyline);
			routePolyline = null;
		}

		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * Flips the stored type between 1 (road) and 2 (aerial) and applies the matching style; the
	 * stored value changes even when mapView is null.
	 */
	public int toggleMapStyle() {
		MapStyleSheet newStyle = null;
		int state = prefs.getInt("DroneMapType", 1);
		if (state == 1) {
			prefs.edit().putInt("DroneMapType",2).commit();
			newStyle = MapStyleSheets.aerial();
		} else {
			prefs.edit().putInt("DroneMapType",1).commit();
			newStyle = MapStyleSheets.roadLight();
		}

		if (mapView != null) {
			mapView.setMapStyleSheet(newStyle);
		}

		// The returned code comes from comparing the chosen sheet with a fresh
		// MapStyleSheets.roadLight() result by reference.
		return newStyle != MapStyleSheets.roadLight() ? 2 : 1;
	}

	/**
	 * Shape codes 0 and 1 draw a circle, 2 a nine-point region and 3 a polygon; any other code
	 * draws nothing.
	 */
	public void drawMissionByType(NoFlyZonePlayback boundary) {
		switch (boundary.getPolygonShape()) {
			case 0:
			case 1:
				this.drawMission(boundary, ShapeType.CIRCLE);
				break;
			case 2:
				this.drawMission(boundary, ShapeType.CANDY);
				break;
			case 3:
				this.drawMission(boundary, ShapeType.IRREGULAR);
				break;
		}
	}

	/**
	 * Lazily creates the shared history list; the same instance is returned on every later call.
	 */
	public List<Geoposition> getPositions() {
		if (positions == null)
			positions = new LinkedList<Geoposition>();
		return positions;
	}

	/**
	 * Appends the converted position to the history only when the list does not already contain it
	 * (by equals), then redraws the route from the whole history.
	 */
	public void updateAircraftTelemetry(SportStatePlayback telemetry) {
		FLatLng adjusted = CoordinateConverter.convert(telemetry.getLatitude(), telemetry.getLongitude());
		Geoposition position = new Geoposition(adjusted.latitude, adjusted.longitude, telemetry.getHeight());
		List<Geoposition> points = getPositions();
		if (!points.contains(position))
			points.add(position);
		String latitude = formatCoordinate(position.getLatitude());
		String longitude = formatCoordinate(position.getLongitude());

		// The first call only creates the icon; rotation and the coordinate title are applied from
		// the second call on.
		if (aircraftIcon == null) {
			aircraftIcon = addAircraftIcon(position);
		} else {
			rotateAircraftIcon(telemetry.getHeadingDegrees());
			aircraftIcon.setLocation(new TerrainGeopoint(position));
			aircraftIcon.setTitle("(" + latitude + ", " + longitude + ")");
		}

		updateRoute(points);
	}

	/**
	 * The home icon is created on the first call once the map exists; later calls only move it.
	 */
	public void updateHomeTelemetry(HomeInfoPlayback info) {
		FLatLng adjusted = CoordinateConverter.convert(info.getHomeLatitude(), info.getHomeLongitude());
		Geoposition position = new Geoposition(adjusted.latitude, adjusted.longitude, info.getHeight());
		// Before the map exists the update is dropped, and the icon is created on the next call
		// after that.
		if (homeIcon == null) {
			if (mapView != null) {
				homeIcon = new MapIcon();

				Resources r = this.context.getResources();
				int resId = R.drawable.home_point;
				Bitmap bitmap = BitmapFactory.decodeResource(r, resId);
				homeIcon.setImage(new MapImage(bitmap));
				homeIcon.setLocation(new TerrainGeopoint(position));
				elementLayer.getElements().add(homeIcon);
			}
		} else {
			homeIcon.setLocation(new TerrainGeopoint(position));
		}
	}

}
