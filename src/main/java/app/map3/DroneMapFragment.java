/*
 * Map fragment for flight playback on an AMap TextureMapView built in code rather than from a
 * layout. onCreateView creates the map view, clears marker references and configures the map. The
 * playback update methods then convert incoming coordinates, create the drone, location, home and
 * track overlays lazily on first use, and move them afterwards. Track points build up in a shared
 * list that drawTrack() turns into a dotted polyline, and the camera jumps to the track start once
 * while following is enabled. No-fly zones are drawn through AmapOverlay according to their shape
 * code.
 */
package app.map3;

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

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.briritor.app.x8p.R;
import com.briritor.x8sdk.entity.FLatLng;

import app.base.BaseFragment;
import app.callbacks.UpdateListener;
import app.control.DeviceState;
import app.control.PrefKeys;
import app.map.overlay4.AmapOverlay;
import app.map.overlay4.LatLngShapeData;
import app.playback.HomeInfoPlayback;
import app.playback.NoFlyZonePlayback;
import app.playback.SportStatePlayback;

import app.state.ShapeType;

import geo.CoordinateConverter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DroneMapFragment extends BaseFragment implements AMap.InfoWindowAdapter {
    private TextureMapView mapView;
    private AMap aMap;
    private Bitmap.Config bitmapConfig;
    private UiSettings uiSettings;
    private SharedPreferences prefs;
    private Marker droneMarker;
    private Polyline trackLine;
    private Marker homeMarker;
    private UpdateListener playbackListener;
    private AmapOverlay overlayRenderer;
    /**
     * Created on first use by getTrackPoints() and grown by updateAircraftPosition().
     */
    private volatile List<LatLng> trackPoints;
    private Marker locationMarker;
    /**
     * While true, the next non-empty drawTrack() moves the camera to the first track point and
     * clears this flag.
     */
    private boolean followEnabled=true;

    @Override
    protected void initData() {

    }

    @Override
    public int getLayoutId() {
        // No layout resource is used; onCreateView() builds the map view directly.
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
        // Throws ClassCastException when the host activity does not implement UpdateListener.
        playbackListener =(UpdateListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new TextureMapView (getActivity());
        mapView.onCreate(savedInstanceState);
        // A new map view starts without overlays, so the old references are dropped and each
        // update method adds its marker again.
        homeMarker = null;
        droneMarker = null;
        locationMarker = null;
        trackLine = null;
        initMap();
        return mapView;
    }

    @Override
    public void onDestroy() {
        if(playbackListener!=null){
            playbackListener=null;
        }
        if (homeMarker!=null){
            homeMarker.remove();
            homeMarker=null;
        }
        if (droneMarker!=null){
            droneMarker.remove();
            droneMarker=null;
        }
        if (trackLine!=null){
            trackLine.remove();
            trackLine=null;
        }
        if (mapView!=null){
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The initial map type comes from the device mode: a value equal to PrefKeys.defaultCount
     * gives the normal map, and anything else gives satellite.
     */
    private void initMap(){
        // The map and its UI settings are set up once per map view.
        aMap = mapView.getMap();
        //设置地图类型
        aMap.setMapType(DeviceState.getInstance().getMode()== PrefKeys.defaultCount?AMap.MAP_TYPE_NORMAL:AMap.MAP_TYPE_SATELLITE);
        uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        // 设置地图是否可以手势旋转
        uiSettings.setRotateGesturesEnabled(false);
        // Registering this fragment makes getInfoWindow() build the coordinate popups for titled
        // markers.
        aMap.setInfoWindowAdapter(this);

        // Stored type is set to the map's current type on every view creation, so toggleMapType()
        // first switches to the other type.
        prefs.edit().
                putInt("DroneMapType", aMap.getMapType())
                .apply();

        // Used only for the blank 20 by 20 icon made in addPointMarker().
        bitmapConfig = Bitmap.Config.ARGB_8888;

        overlayRenderer=new AmapOverlay(aMap);
    }
    /**
     * Flips based on the stored value, not the live map: stored normal becomes satellite, and
     * anything else becomes normal. apply() updates the in-memory preferences at once, so the
     * reads below see the new value; for example, stored satellite returns MAP_TYPE_NORMAL.
     */
    public int toggleMapType() {
        if (prefs.getInt("DroneMapType", AMap.MAP_TYPE_NORMAL) == AMap.MAP_TYPE_NORMAL) {
            prefs.edit().putInt("DroneMapType", AMap.MAP_TYPE_SATELLITE).apply();
        } else {
            prefs.edit().putInt("DroneMapType", AMap.MAP_TYPE_NORMAL).apply();
        }
        if (aMap!=null){
            aMap.setMapType(prefs.getInt("DroneMapType", AMap.MAP_TYPE_NORMAL));
        }
        return prefs.getInt("DroneMapType", AMap.MAP_TYPE_NORMAL);
    }

    /**
     * Fixed eight decimals, for example 22.5 becomes 22.50000000.
     */
    private synchronized String formatCoord(double coord) {
        return String.format("%.8f", coord);
    }

    private Marker addPointMarker(LatLng latLng) {
        if (aMap == null) {
            return null;
        }
        // A freshly created ARGB_8888 bitmap is fully transparent, so this marker shows no icon.
        // With an anchor y of 4, the 20-pixel icon sits 60 to 80 pixels above the position, and
        // its info window sits above that.
        Bitmap bm = Bitmap.createBitmap(20, 20, bitmapConfig);
        return aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bm)).position(latLng).anchor(0.5f, 4));
    }

    /**
     * Returns 0 when the map or the camera position is missing or reading it throws, so rotation
     * falls back to the negated heading alone.
     */
    private synchronized float getMapBearing() {
        try {
            if (aMap == null) {
                return 0f;
            }
            CameraPosition cameraPosition = aMap.getCameraPosition();
            if (cameraPosition == null) {
                return 0f;
            }
            return cameraPosition.bearing;
        } catch (Exception ex) {
        }
        return 0f;
    }
    private void updateDroneRotation(float rotate) {
        if (droneMarker != null) {
            float bearing = getMapBearing();
            // The heading is negated and offset by the map bearing: heading 90 with bearing 0
            // gives -90, and with bearing 30 gives -60.
            droneMarker.setRotateAngle(-rotate + bearing);
        }
    }
    //飞机地理位置更新
    public void updateAircraftPosition(SportStatePlayback sportStatePlayback) {
        // Playback coordinates are converted before use, so the track and the markers all hold
        // converted values.
        FLatLng dstLatLng = CoordinateConverter.convert(sportStatePlayback.getLatitude(), sportStatePlayback.getLongitude());
        LatLng latLng = new LatLng(dstLatLng.latitude, dstLatLng.longitude);
        List<LatLng> currList= getTrackPoints();
        // Repeated positions are skipped by LatLng equality, so a hovering aircraft adds one
        // point; the check scans the whole list on each call.
        if (!currList.contains(latLng)) {
            currList.add(latLng);
        }
        if (droneMarker == null) {
            // The first fix only places the marker; rotation starts from the second update.
            droneMarker = addDroneMarker(latLng);
            if (droneMarker != null) {
                droneMarker.setAnchor(0.5f, 0.5f);
            }
        } else {
            updateDroneRotation(sportStatePlayback.getHeadingDegrees());
            droneMarker.setPosition(latLng);
        }

            String latString =formatCoord(latLng.latitude);
            String lngString =formatCoord(latLng.longitude);
        // The location marker gets no title on the first update, so its info window first appears
        // on the next one.
        if (locationMarker==null){
            locationMarker=addPointMarker(latLng);
        }else {
            locationMarker.setPosition(latLng);
            locationMarker.setTitle(latString + "，" + lngString);
            locationMarker.showInfoWindow();
        }
        drawTrack(currList);
    }

    /**
     * Creates the polyline on the first call and replaces its points afterwards. If the map is
     * missing, addTrackLine() returns null and creation is tried again next time.
     */
    private void drawTrack(List<LatLng> currList) {
      if (currList==null){
          return;
      }
      if (trackLine==null){
          trackLine=addTrackLine(currList);
      }else {
          trackLine.setPoints(currList);
      }

      // The camera jumps once to the first point, not the latest, at zoom 17;
      // setFollowEnabled(true) re-arms it.
      if (followEnabled&&aMap!=null&&!currList.isEmpty()){
          setFollowEnabled(false);
          aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currList.get(0), 17.0f));
      }
    }
    // 画点用的
    private Marker addDroneMarker(LatLng latLng) {
        if (aMap == null) {
            return null;
        }
        return aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_fly_handpiece_location)).position(latLng));
    }

    // 画线用的
    private Polyline addTrackLine(List<LatLng> latLngs) {
        if (aMap == null) {
            return null;
        }
        PolylineOptions options = new PolylineOptions();
        options.addAll(latLngs).color(Color.rgb(242, 188, 13)).setDottedLine(true);//设置点
        return aMap.addPolyline(options);
    }

    public void updateOverlay(NoFlyZonePlayback noFlyZonePlayback) {
        // Shape codes 0 and 1 draw a circle, 2 the candy shape and 3 an irregular polygon; any
        // other code draws nothing.
        switch (noFlyZonePlayback.getPolygonShape()) {
            case 0:
            case 1:
                drawOverlay(noFlyZonePlayback, ShapeType.CIRCLE);
                break;
            case 2:
                drawOverlay(noFlyZonePlayback, ShapeType.CANDY);
                break;
            case 3:
                drawOverlay( noFlyZonePlayback, ShapeType.IRREGULAR);
                break;
            default:
                break;
        }
    }

    private void drawOverlay( NoFlyZonePlayback noFlyZone, ShapeType shapeType) {
        if (overlayRenderer == null) {
            return;
        }
        LatLngShapeData overlay = new LatLngShapeData();
        LatLng centerAmPoi = new LatLng(noFlyZone.getNfzPoint().latitude, noFlyZone.getNfzPoint().longitude);
        overlay.setVertex1(centerAmPoi);
        // The eight side vertices are filled only for shape 2; the other shapes use the center
        // with the radius, or the point list.
        if (noFlyZone.getPolygonShape() == 2) {
            LatLng a1 = new LatLng(noFlyZone.getA1Point().latitude, noFlyZone.getA1Point().longitude);
            LatLng a2 = new LatLng(noFlyZone.getA2Point().latitude, noFlyZone.getA2Point().longitude);
            LatLng b1 = new LatLng(noFlyZone.getB1Point().latitude, noFlyZone.getB1Point().longitude);
            LatLng b2 = new LatLng(noFlyZone.getB2Point().latitude, noFlyZone.getB2Point().longitude);
            LatLng c1 = new LatLng(noFlyZone.getC1Point().latitude, noFlyZone.getC1Point().longitude);
            LatLng c2 = new LatLng(noFlyZone.getC2Point().latitude, noFlyZone.getC2Point().longitude);
            LatLng d1 = new LatLng(noFlyZone.getD1Point().latitude, noFlyZone.getD1Point().longitude);
            LatLng d2 = new LatLng(noFlyZone.getD2Point().latitude, noFlyZone.getD2Point().longitude);
            overlay.setVertex2(a1);
            overlay.setVertex3(a2);
            overlay.setVertex6(b1);
            overlay.setVertex7(b2);
            overlay.setVertex4(c1);
            overlay.setVertex5(c2);
            overlay.setVertex8(d1);
            overlay.setVertex9(d2);
        }
        overlay.setVertexCount(noFlyZone.getPolygonShape());
        // The height limit goes into the index field and heightLimitRadius into zIndex; the circle
        // path later passes getZIndex() to drawCircle() as its third argument.
        overlay.setIndex(noFlyZone.getHeightLimit());
        overlay.setZIndex(noFlyZone.getHeightLimitRadius());
        overlay.setRadius(noFlyZone.getNoflyRadius());
        overlay.getPoints().clear();
        // Only shape 3 with at least one edge fills the point list, from the first getNumEdges()
        // points; shape 3 with zero edges draws an empty polygon.
        if (noFlyZone.getNumEdges() > 0 && noFlyZone.getPolygonShape() == 3) {
            for (int i = 0; i < noFlyZone.getNumEdges(); i++) {
                FLatLng ctldPoint = noFlyZone.getPoints().get(i);
                overlay.getPoints().add(new LatLng(ctldPoint.latitude, ctldPoint.longitude));
            }
        }
        overlay.setStyle(shapeType);
        LatLng center = overlay.getVertex1();
        LatLng a1 = overlay.getVertex2();
        LatLng a2 = overlay.getVertex3();
        LatLng b1 = overlay.getVertex6();
        LatLng b2 = overlay.getVertex7();
        LatLng c1 = overlay.getVertex4();
        LatLng c2 = overlay.getVertex5();
        LatLng d1 = overlay.getVertex8();
        LatLng d2 = overlay.getVertex9();
        if (overlay.getStyle() == ShapeType.CANDY) {
            overlayRenderer.drawRegion(new LatLng[]{center, d1, c1, b1, a1, a2, b2, c2, d2});
        } else if (overlay.getStyle() == ShapeType.CIRCLE) {
            overlayRenderer.drawCircle(center, overlay.getRadius(), overlay.getZIndex(), noFlyZone.isForbidden());
        } else if (overlay.getStyle() == ShapeType.IRREGULAR) {
            List<LatLng> points = overlay.getPoints();
            LatLng[] latLngs = new LatLng[points.size()];
            points.toArray(latLngs);
            overlayRenderer.drawPolygon( latLngs, noFlyZone.isForbidden());
        }
    }

    public void updateHomePoint(HomeInfoPlayback homeInfoModel) {
        FLatLng dstLatLng = CoordinateConverter.convert(homeInfoModel.getHomeLatitude(), homeInfoModel.getHomeLongitude());
        LatLng latLng = new LatLng(dstLatLng.latitude, dstLatLng.longitude);
        // With no map yet nothing is added, and the next update tries again.
        if (this.homeMarker == null) {
            if (aMap != null) {
                this.homeMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.home_point)).position(latLng));
            }
        } else {
            this.homeMarker.setPosition(latLng);
        }
    }

    /**
     * The returned list is the live one that updateAircraftPosition() appends to, not a copy.
     */
    public List<LatLng> getTrackPoints() {
        if (trackPoints == null) {
            trackPoints = new LinkedList<>();
        }
        return trackPoints;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow=null;
        // A new view is inflated for every popup and shows the marker title, the latitude and
        // longitude pair built with formatCoord().
        infoWindow = LayoutInflater.from(getActivity()).inflate(R.layout.x8s21_play_back_inforwindow, null);
        TextView droneLocationTxt=infoWindow.findViewById(R.id.drone_location);
        droneLocationTxt.setText(marker.getTitle());
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null is enough because getInfoWindow() always supplies the whole window.
        return null;
    }

    /**
     * Draws a track supplied by the caller instead of the fragment's own list: the parameter hides
     * the field, and the stored track is left untouched.
     */
    public void updateDroneLocation(LatLng aircraftLatLng,List<LatLng> trackPoints) {
        if (aircraftLatLng==null||trackPoints==null){
            return;
        }
        // Only the aircraft position is converted; the given track points are used as they come.
        FLatLng dstLatLng = CoordinateConverter.convert(aircraftLatLng.latitude, aircraftLatLng.longitude);
        LatLng latLng = new LatLng(dstLatLng.latitude, dstLatLng.longitude);
        List<LatLng> currList=new ArrayList<>();
        // Copies all but the last point: 5 points give 4, and 0 or 1 give an empty track.
        for (int i=0;i<trackPoints.size()-1;i++){
            currList.add(i,trackPoints.get(i));
        }
        if (droneMarker!=null){
            droneMarker.setPosition(latLng);
        }else {
            droneMarker = addDroneMarker(latLng);
            if (droneMarker != null) {
                droneMarker.setAnchor(0.5f, 0.5f);
            }
        }

        // Here the coordinate popup is on the drone marker itself, whereas
        // updateAircraftPosition() puts it on the separate location marker.
        if (droneMarker != null) {
            String latString =formatCoord(latLng.latitude);
            String lngString =formatCoord(latLng.longitude);
            droneMarker.setTitle(latString + "，" + lngString);
            droneMarker.showInfoWindow();
        }
        drawTrack(currList);
    }

    public void setFollowEnabled(boolean isSelected) {
        followEnabled=isSelected;
    }
}
