/*
 * Keeps an AMap in step with a drone route that the user edits: route points, interest points that
 * route points can face, short curve markers along segments, and one dotted polyline per route
 * point. Taps and add calls check spacing and distance from home, then append a MapPoint to points
 * and its marker to lineMarkers; marker clicks toggle a single selection held in selectedMarker,
 * and removals renumber the remaining markers and redraw the polylines. During flight
 * setRunningPoint tracks the current leg in selectedIndex and recolours the polylines and curve
 * pairs. Listeners are attached by refreshStyle and detached by applyStyle or resetStyle, and
 * setRouteData must be called before adding or clicking points, because those paths call the
 * callback without a null check.
 */
package app.sydaria;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.briritor.app.x8d.R;
import com.briritor.host.HostLogBack;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.FLatLng;

import app.ui.panel.CameraViewCallback;
import app.util2.AppLog;
import geo.CoordinateConverter;
import app.core2.DroneHub;
import app.ack.FlyPointData;
import app.ack.PointInfo;
import app.geo.AmapGeoUtils;
import app.map.overlay2.MapPolylineOverlay;
import map.model.MapPoint;
import icon.MarkerIconFactory;
import app.format.UnitFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图上 AI 航线的航点、兴趣点与曲线标记管理
 */
public class GalbeVanManager extends MapPolylineOverlay
		implements AMap.OnMarkerClickListener, AMap.OnMarkerDragListener, AMap.OnMapClickListener {

	private Context context;
	private AMap map;
	/**
	 * Supplies the home position, used for the 10 m to 1000 m limits, and the handpiece position,
	 * used as the start of the first polyline.
	 */
	private MapLocationController dronePosition;

	/**
	 * Shared icon builder; several methods create a local MarkerIconFactory instead.
	 */
	private MarkerIconFactory iconFactory;

	/**
	 * Caps route points through isFull, and also gates setCanAddPoint on the number of interest
	 * points.
	 */
	private final int MAX_POINT_COUNT = 99;//最大点数
	private List<LatLng> latLngs = new ArrayList<>();
	/**
	 * One MapPoint per route point, in the same order as lineMarkers; setInterestPoint,
	 * removeSelected and setPoints index both lists with the same position.
	 */
	private List<MapPoint> points = new ArrayList<>();
	/**
	 * Route-point markers, each holding its MapPoint as the marker object; after renumbering, a
	 * marker's index is its list position plus one.
	 */
	private List<Marker> lineMarkers = new ArrayList<>();


	/**
	 * The one route or interest marker currently selected through onMarkerClick, or null; removal
	 * methods act on it.
	 */
	private Marker selectedMarker = null;
	/**
	 * Created on the first drawCenterCircle call and removed in clearAll.
	 */
	private Circle centerCircle;

	/**
	 * Callback for counts, selection and progress; addPoint, onMarkerClick, removeCurrentPoint and
	 * createRouteMarker call it without a null check.
	 */
	private CameraViewCallback listener;
	/**
	 * Passed to onPointSelectionChanged on a marker click. It is set to false just before a programmatic
	 * selection and back to true after every click.
	 */
	private boolean selectionFromMap = true;
	/**
	 * 0-based position in lineMarkers chosen through setRunningPoint, or -1 for none. It is kept
	 * apart from selectedMarker.
	 */
	private int selectedIndex = -1;

	/**
	 * Interest-point markers; each index is its position plus one after removeSelected or
	 * removeOrphanInterest renumbers them.
	 */
	private List<Marker> pointMarkers = new ArrayList<>();

	/**
	 * Curve markers stored as consecutive pairs; the index arithmetic below reads the pair for the
	 * segment that ends at route position i from entries 2*(i-1) and 2*(i-1)+1.
	 */
	private List<Marker> curveMarkers = new ArrayList<>();


	/**
	 * Listeners are not attached here; refreshStyle attaches them.
	 */
	public GalbeVanManager(Context context, AMap amap, MapLocationController droneLocation) {
		this.context = context;
		this.map = amap;
		dronePosition = droneLocation;
		iconFactory = new MarkerIconFactory();
	}


	public void onMapTap(LatLng point) {
		// isMapClickEnabled comes from the parent overlay; when it is false a tap adds nothing.
		if (!isMapClickEnabled()) return;
		onAddPointRequest(point);
	}

	private void registerMapListeners() {
		// This object handles map taps, marker clicks and drags; refreshStyle is the only caller
		// shown.
		map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);
		map.setOnMarkerDragListener(this);
	}


	/**
	 * The selected flag picks the icon, and the 0.738 vertical anchor sets the point of the
	 * picture that sits on the coordinate. The caller attaches the MapPoint.
	 */
	private Marker createPointMarker(MapPoint d) {
		int iconRes = d.selected ? R.drawable.x8_img_ai_line_inreterst_max2 : R.drawable.x8_img_ai_line_inreterst_max1;
		BitmapDescriptor icon = iconFactory.createInterestIcon(
				context, iconRes, d.altitude, d.index, d.selected, false);
		Marker marker = map.addMarker(new MarkerOptions()
				.position(new LatLng(d.latitude, d.longitude))
				.icon(icon)
				.anchor(0.5f, 0.73802954f)
				.draggable(false));
		marker.setFlat(true);
		return marker;
	}

	private Marker createRouteMarker(MapPoint d) {
		BitmapDescriptor icon;
		// In view mode 0 a linked point is first turned toward its interest point, and an unlinked
		// one gets an icon with no angle; any other mode always draws an angle icon. This needs
		// listener to be set.
		if (listener.getViewMode() == 0) {
			if (d.interestPoint != null) {
				// Writes the bearing into d, so creating the marker also changes the point's
				// stored angle.
				float angle = getBearing(d, d.interestPoint);
				d.setAngle(angle);

				int iconResPlain = R.drawable.x8_ai_line_point_with_angle1;
				icon = iconFactory.createAngleIcon(
						context, iconResPlain, d.altitude, d.index, d.showAngle, d.selected, false);
			} else {
				int iconResNoNumber = R.drawable.x8_ai_line_point_no_angle1;
				icon = iconFactory.createNoAngleIcon(
						context, iconResNoNumber, d.altitude, d.index, d.selected, false);
			}
		} else {
			int iconResWithNumber = R.drawable.x8_ai_line_point_with_angle1;
			icon = iconFactory.createAngleIcon(
					context, iconResWithNumber, d.altitude, d.index, d.showAngle, d.selected, false);
		}
		Marker marker = map.addMarker(new MarkerOptions()
				.position(new LatLng(d.latitude, d.longitude))
				.icon(icon)
				.anchor(0.5f, 0.64285713f)
				.draggable(false));
		marker.setFlat(true);
		return marker;
	}


	private void updateCurveIcons(Marker startCurve, Marker endCurve, float heading, int mode) {
		// Mode 0, 1 or 2 picks the drawable; setRunningPoint passes 1 for the current leg and 2
		// for legs already flown. Any other mode leaves the resource at 0.
		int iconRes = 0;
		if (mode == 0) {
			iconRes = R.drawable.x8_ai_line_point_small1;
		} else if (mode == 1) {
			iconRes = R.drawable.x8_ai_line_point_small3;
		} else if (mode == 2) {
			iconRes = R.drawable.x8_ai_line_point_small2;
		}
		// Both icons of the pair take the selected flag of endCurve's point.
		startCurve.setIcon(iconFactory.createCurveIcon(context, iconRes, heading, ((MapPoint) endCurve.getObject()).selected));
		startCurve.setAnchor(0.5f, 0.5f);
		endCurve.setIcon(iconFactory.createCurveIcon(context, iconRes, heading, ((MapPoint) endCurve.getObject()).selected));
		endCurve.setAnchor(0.5f, 0.5f);
	}

	/**
	 * Interest points get the interest icon, route points linked to an interest point get an icon
	 * showing both indices, and every other point goes through refreshPlainIcon; syncUi is passed
	 * on as the factory's last flag.
	 */
	private void refreshMarkerIcon(Marker marker, MapPoint d, boolean syncUi) {
		if (d.mapPoint) {
			if (d.isInterestPoint) {
				int iconRes = d.selected
						? R.drawable.x8_img_ai_line_inreterst_max2
						: R.drawable.x8_img_ai_line_inreterst_max1;
				marker.setIcon(iconFactory.createInterestIcon(
						context, iconRes, d.altitude, d.index, d.selected, syncUi));
				marker.setAnchor(0.5f, 0.73802954f);
			} else if (d.interestPoint != null) {
				int iconRes = d.selected
						? R.drawable.x8_ai_line_point_with_angle2
						: R.drawable.x8_ai_line_point_with_angle1;
				marker.setIcon(iconFactory.createLinkedAngleIcon(
						context, iconRes, d.altitude, d.index, d.interestPoint.index, d.showAngle, d.selected, syncUi));
				marker.setAnchor(0.5f, 0.5f);
			} else {
				refreshPlainIcon(marker, d, syncUi);
			}

		} else {
			refreshPlainIcon(marker, d, syncUi);
		}
	}


	/**
	 * Draws the icon for the running point; interest points are left unchanged.
	 */
	private void refreshPointIcon(Marker marker, MapPoint d, boolean syncUi) {
		if (!d.isInterestPoint) {
			if (d.interestPoint != null) {
				int background = d.yawMode == 0
						? R.drawable.x8_ai_line_point_with_angle2
						: R.drawable.x8_ai_line_point_with_angle2;

				int actionIcon = -1;
				// An action icon is shown only when the stored "isExecuteCurveProcess" preference
				// is false and syncUi is true; otherwise -1 is passed, meaning no action icon.
				if (SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) == false) {
					if (syncUi) {
						actionIcon = getActionIconRes(d.action);
					}
				}
				marker.setIcon(iconFactory.createLinkedActionIcon(
						context,
						actionIcon,
						background,
						d.altitude,
						d.index,
						d.interestPoint.index,
						d.showAngle,
						d.selected, false
				));
				marker.setAnchor(0.5f, 0.6846361f);
			} else {
				int plain = d.yawMode == 0
						? R.drawable.x8_ai_line_point_no_angle2
						: R.drawable.x8_ai_line_point_with_angle2;

				int actionIcon = -1;
				if (SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false) == false) {
					if (syncUi) {
						actionIcon = getActionIconRes(d.action);
					}
				}

				marker.setIcon(iconFactory.createActionIcon(
						context,
						actionIcon,
						plain,
						d.altitude,
						d.index,
						d.showAngle,
						d.selected, false
				));
				marker.setAnchor(0.5f, 0.7962384f);
			}
		}
	}


	/**
	 * Clears the selection first when it is an interest marker, so selectedMarker never refers to
	 * a marker that has been removed; route points keep their interestPoint references until the
	 * caller unlinks them.
	 */
	private void clearPointMarkers() {
		if (this.selectedMarker != null && ((MapPoint) this.selectedMarker.getObject()).isInterestPoint) {
			this.selectedMarker = null;
		}
		for (Marker marker : pointMarkers) {
			marker.remove();
		}
		pointMarkers.clear();
	}

	private void clearLinkedPoint(MapPoint d) {
		d.interestPoint = null;
	}


	/**
	 * Markers are taken off the map here, then clearAll empties the lists and removes polylines
	 * and the circle.
	 */
	private void removeAllMarkers() {
		for (Marker m : lineMarkers) m.remove();
		for (Marker m : pointMarkers) m.remove();
		for (Marker m : curveMarkers) m.remove();
		clearAll();
	}

	private void clearAll() {
		// Only amapPolylines and the circle are taken off the map here. Markers must be removed from
		// the map by the caller, as removeAllMarkers does.
		if (amapPolylines != null) {
			for (Polyline p : amapPolylines) {
				p.remove();
			}
		}

		if (centerCircle != null) {
			centerCircle.remove();
			centerCircle = null;
		}
		amapPolylines.clear();
		lineMarkers.clear();
		points.clear();
		pointMarkers.clear();
		curveMarkers.clear();
		selectedMarker = null;
		// The running leg's index goes with its markers (setRunningPoint reads lineMarkers at it).
		selectedIndex = -1;
	}


	private void handleRemoveAction(boolean removeSelected, LatLng droneLatLng) {
		// Without removeSelected the last route point is removed: it becomes the selection, its
		// incoming curve pair is dropped, and the new last point is then clicked so that it
		// becomes selected.
		if (!removeSelected) {
			if (lineMarkers.size() == 0) return;
			// Clears the old selection's flag, because selectedMarker is replaced without a click.
			if (selectedMarker != null) ((MapPoint) selectedMarker.getObject()).selected = false;
			selectedMarker = lineMarkers.get(lineMarkers.size() - 1);
			removeCurveAround(selectedMarker);
			removeCurrentPoint(droneLatLng);
			if (lineMarkers.size() > 0) {
				//删除当前之后会选中上一个。
				onMarkerClick(lineMarkers.get(lineMarkers.size() - 1));
			}
		} else {
			if (selectedMarker == null) return;
			MapPoint data = (MapPoint) selectedMarker.getObject();
			// A selected route point is removed together with its curve pairs, while a selected
			// interest point goes through removeSelected.
			if (!data.isInterestPoint) {
				if (data.interestPoint != null) {
					// Redraws the interest marker linked to this point before the point
					// disappears.
					updateLinkedMarkers(data, false);
				}
				removeCurveForPoint(data);
				removeCurrentPoint(droneLatLng);
				if (lineMarkers.size() > 0) {
					//删除当前之后会选中上一个。
					onMarkerClick(lineMarkers.get(lineMarkers.size() - 1));
				}
				// For yaw mode 0, showLines clears all curve pairs and redraws them for linked
				// segments only, which matches the new numbering.
				if (data.yawMode == 0) {
					showLines();
				}
			} else {
				removeSelected();
			}
		}
	}


	/**
	 * Compares the POI coordinates and altitude of target with those of each pool entry by exact
	 * equality and returns the first matching position. Example: if the third entry matches, 2 is
	 * returned; with no match, -1.
	 */
	private int findMatchingIndex(FlyPointData target, List<FlyPointData> pool) {
		int index = -1;
		for (FlyPointData d : pool) {
			index++;
			if (target.getPoiLongitude() == d.getPoiLongitude()
					&& target.getPoiLatitude() == d.getPoiLatitude()
					&& target.getPoiAltitude() == d.getPoiAltitude()) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Action codes 0 to 6 each map to a drawable; any other code returns 0.
	 */
	private int getActionIconRes(int action) {
		int iconRes = 0;
		switch (action) {
			case 0:
				iconRes = R.drawable.x8_img_ai_line_action_na1;
				break;
			case 1:
				iconRes = R.drawable.x8_img_ai_line_action_hover1;
				break;
			case 2:
				iconRes = R.drawable.x8_img_ai_line_action_record1;
				break;
			case 3:
				iconRes = R.drawable.x8_img_ai_line_action_4x_slow1;
				break;
			case 4:
				iconRes = R.drawable.x8_img_ai_line_action_one_photo1;
				break;
			case 5:
				iconRes = R.drawable.x8_img_ai_line_action_5s_photo1;
				break;
			case 6:
				iconRes = R.drawable.x8_img_ai_line_action_three_photo1;
				break;
		}
		return iconRes;
	}

	/**
	 * Copies the points of the passed polyline into a new dotted line, 10 wide at z-index 3, in
	 * the given colour. Callers have already removed the old polyline from the map and replace it
	 * in amapPolylines with the result.
	 */
	private Polyline rebuildPolyline(int index, Polyline polyline, int colorGreen) {
		PolylineOptions options = new PolylineOptions();
		options.addAll(polyline.getPoints());
		options.color(context.getResources().getColor(colorGreen)).zIndex(3);
		options.width(10);
		options.setDottedLine(true);
		Polyline newPolyline = map.addPolyline(options);

		return newPolyline;
	}


	/**
	 * Only map points are handled. An interest point refreshes every route marker linked to it; a
	 * linked route point refreshes only its own interest marker.
	 */
	private void updateLinkedMarkers(MapPoint d, boolean syncUi) {
		if (d.mapPoint) {
			if (d.isInterestPoint) {
				for (Marker m : lineMarkers) {
					MapPoint p = (MapPoint) m.getObject();
					if (p.interestPoint == d) refreshMarkerIcon(m, p, syncUi);
				}
			} else if (d.interestPoint != null) {
				for (Marker m : pointMarkers) {
					MapPoint p = (MapPoint) m.getObject();
					if (d.interestPoint == p) {
						refreshMarkerIcon(m, p, syncUi);
						break;
					}
				}
			}
		}
	}

	/**
	 * Adds a tapped point only when there is room, it is 10 m to 1000 m from home, and more than
	 * 10 m from every route point. Example: 5 m from home gives the too-close toast, 1200 m the
	 * too-far toast, and 500 m from home but 8 m from a point the spacing toast.
	 */
	private void onAddPointRequest(LatLng latLng) {
		if (isFull()) {
			X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
			return;
		}
		if (dronePosition.getHomePosition() != null) {
			float distToDrone = AMapUtils.calculateLineDistance(latLng, dronePosition.getHomePosition());
			if (distToDrone >= 10f && distToDrone <= 1000f) {
				if (isFarFromOthers(latLng)) {
					// paceInterest is true, so the new point is a map point whose altitude comes
					// from the drone.
					addPoint(latLng, distToDrone, dronePosition.getHandpiecePosition(), true, -1, -1);
				} else {
					String min = context.getString(R.string.x8_ai_fly_lines_point_magin);
					min = String.format(min, UnitFormatter.formatHeight(10, 0, true));
					X8ToastUtil.showToast(context, min, Toast.LENGTH_SHORT);
				}
			} else if (distToDrone < 10f) {
				String min = context.getString(R.string.x8_ai_fly_follow_point_to_point_far1);
				min = String.format(min, UnitFormatter.formatHeight(10, 0, true));
				X8ToastUtil.showToast(context, min, Toast.LENGTH_SHORT);
				return;
			} else if (distToDrone > 1000f) {
				String max = context.getString(R.string.x8_ai_fly_follow_point_to_point_far);
				max = String.format(max, UnitFormatter.formatHeight(1000, 0, true));
				X8ToastUtil.showToast(context, max, Toast.LENGTH_SHORT);

				return;
			}
		} else if (isFarFromOthers(latLng)) {
			addPoint(latLng, 100, null, true, -1, -1);
		}
	}


	@Override
	public void showStartMarker(MapPoint d) {
		for (Marker m : lineMarkers) {
			// Matches by identity, so d must be the same object stored on the marker.
			if (d == (MapPoint) m.getObject()) {
				refreshMarkerIcon(m, d, false);
				updateLinkedMarkers(d, true);
				break;
			}
		}
	}

	@Override
	public void setPolylineVisible(MapPoint d, boolean visible) {
		// The flag is passed as syncUi to the linked markers' icons.
		updateLinkedMarkers(d, visible);
	}

	/**
	 * Subtracts the angle from the camera bearing. Example: angle 30 with the camera at bearing 90
	 * gives a marker rotation of 60.
	 */
	public void setMarkerRotation(Marker d, float angle) {
		float mapRotation = map.getCameraPosition().bearing;
		d.setRotateAngle(-angle + mapRotation);
	}

	@Override
	public void clearPolylines() {
		// Only makes the interest markers non-draggable; no polyline is touched.
		for (Marker d : pointMarkers) {
			d.setDraggable(false);
		}
	}

	@Override
	public void setRunningPoint(int index, boolean selected) {
		// Repeating the same index does nothing.
		if (selectedIndex != index) {
			// On the first call, every point before index is shown in its flown style with its
			// interest marker deselected; an index past the end of the list stops the method
			// early.
			if (selectedIndex == -1 && index >= 0) {
				for (int i = 0; i < index; i++) {
					if (lineMarkers.size() > i) {
						Marker cMarker = lineMarkers.get(i);
						MapPoint cData = (MapPoint) cMarker.getObject();
						cData.selected = false;
						updateMarkerIcon(cMarker, cData, false, true);
						updateInterestState(cData, false);
					} else {
						return;
					}
				}
				// Starts at 1 because the first point has no incoming segment and so no curve
				// pair.
				for (int i = 1; i < index; i++) {
					if (lineMarkers.size() > i) {
						MapPoint cData = (MapPoint) lineMarkers.get(i).getObject();
						// In yaw mode 0 pairs exist only for linked segments, so indexOfInterest
						// gives the pair number; otherwise the segment ending at position i owns
						// entries 2*(i-1) and 2*(i-1)+1. Example: i = 3 uses entries 4 and 5.
						if (cData.yawMode == 0) {
							if (curveMarkers.size() > 0 && cData.interestPoint != null) {
								int mitx = indexOfInterest(cData);
								int curveStartIndex = mitx * 2;
								if (curveMarkers.size() > curveStartIndex + 1) {
									Marker curveStart = curveMarkers.get(curveStartIndex);
									Marker curveEnd = curveMarkers.get(curveStartIndex + 1);
									updateCurveIcons(curveStart, curveEnd, cData.showAngle, 2);
								}
							}
						} else {
							int curveStartIndex = (i - 1) * 2;
							if (curveMarkers.size() > curveStartIndex + 1) {
								Marker curveStart = curveMarkers.get(curveStartIndex);
								Marker curveEnd = curveMarkers.get(curveStartIndex + 1);
								updateCurveIcons(curveStart, curveEnd, cData.showAngle, 2);
							}
						}
					} else {
						return;
					}
				}
			}
			// The previous running point goes back to its flown style before the new one is
			// marked.
			if (selectedIndex >= 0) {
				Marker marker = lineMarkers.get(selectedIndex);
				MapPoint data = (MapPoint) marker.getObject();
				data.selected = false;
				updateMarkerIcon(marker, data, false, true);
				updateInterestState(data, false);
			}
			// An index past the end leaves the previous point deselected and selectedIndex
			// unchanged.
			if (index >= lineMarkers.size()) {
				return;
			}
			// 选中
			Marker marker = lineMarkers.get(index);
			MapPoint data = (MapPoint) marker.getObject();
			data.selected = true;
			// The caller's flag controls whether the action icon is shown.
			refreshPointIcon(marker, data, selected);
			updateInterestState(data, true);
			selectedIndex = index;
			if (listener != null) {
				// Reports the point number, which is 1-based.
				listener.onPointReached(selectedIndex + 1, data.action);
			}
			// Polyline i ends at point i: the leg into the running point gets runningLineRes,
			// earlier legs runLineRes and later legs defaultLineRes. Each one is redrawn and
			// replaced at the same position.
			for (int i = 0; i < amapPolylines.size(); i++) {
				if (i == selectedIndex) {
					amapPolylines.get(i).remove();
					Polyline cPolyline = amapPolylines.get(i);
					Polyline polyline = rebuildPolyline(selectedIndex, cPolyline, runningLineRes);
					amapPolylines.set(i, polyline);
				} else if (i < selectedIndex) {
					amapPolylines.get(i).remove();
					Polyline cPolyline = amapPolylines.get(i);
					Polyline polyline = rebuildPolyline(selectedIndex, cPolyline, runLineRes);
					amapPolylines.set(i, polyline);
				} else {
					amapPolylines.get(i).remove();
					Polyline cPolyline = amapPolylines.get(i);
					Polyline polyline = rebuildPolyline(selectedIndex, cPolyline, defaultLineRes);
					amapPolylines.set(i, polyline);
				}
			}

			// Marks the curve pair of the leg into the running point with mode 1 and the pair of
			// the leg before it with mode 2.
			if (data.yawMode == 0) {
				if (curveMarkers.size() > 0) {
					if (selectedIndex > 0) {
						if (data.interestPoint != null) {
							int mitx = indexOfInterest(data);
							if (mitx >= 0) {
								int curveStartIndex = mitx * 2;
								if (curveStartIndex + 1 < curveMarkers.size()) {
									Marker curveStart = curveMarkers.get(curveStartIndex);
									Marker curveEnd = curveMarkers.get(curveStartIndex + 1);

									updateCurveIcons(curveStart, curveEnd, data.showAngle, 1);
								}
							}
						}

						// The previous point must itself be past position 0 to own a pair.
						if (selectedIndex - 1 > 0) {
							MapPoint cData = (MapPoint) lineMarkers.get(selectedIndex - 1).getObject();
							if (cData.interestPoint != null) {
								int mitx = indexOfInterest(cData);
								int curveStartIndex = mitx * 2;
								if (mitx >= 0) {
									if (curveStartIndex + 1 < curveMarkers.size()) {
										Marker curveStart = curveMarkers.get(curveStartIndex);
										Marker curveEnd = curveMarkers.get(curveStartIndex + 1);
										updateCurveIcons(curveStart, curveEnd, cData.showAngle, 2);
									}
								}
							}
						}
					}
				}
			} else {
				if (curveMarkers.size() > 0) {
					if (selectedIndex > 0) {
						// Example: selectedIndex 3 marks entries 4 and 5 as current, and the check
						// below then marks entries 2 and 3 as flown.
						int curveStartIndex = (selectedIndex - 1) * 2;
						if (curveStartIndex + 1 < curveMarkers.size()) {
							Marker curveStart = curveMarkers.get(curveStartIndex);
							Marker curveEnd = curveMarkers.get(curveStartIndex + 1);
							updateCurveIcons(curveStart, curveEnd, data.showAngle, 1);
							// A start index above 0 means selectedIndex is at least 2, so a leg
							// before this one exists.
							if (curveStartIndex > 0) {
								MapPoint cData = (MapPoint) lineMarkers.get(selectedIndex - 1).getObject();
								curveStartIndex = (selectedIndex - 2) * 2;
								if (curveMarkers.size() > curveStartIndex + 1) {
									curveStart = curveMarkers.get(curveStartIndex);
									curveEnd = curveMarkers.get(curveStartIndex + 1);
									updateCurveIcons(curveStart, curveEnd, cData.showAngle, 2);
								}
							}
						}
					}
				}
			}
		}
	}


	@Override
	public void addWaypointAt(double latitude, double longitude, float altitude, float heading) {
		// The coordinates are converted with CoordinateConverter before the same checks used for
		// taps are applied.
		FLatLng latLng = CoordinateConverter.convert(latitude, longitude);
		addPointAtLocation(new LatLng(latLng.latitude, latLng.longitude), altitude, heading);
	}

	@Override
	public void drawRoutes(List<PointInfo> data) {
		// Only the actions of existing markers are updated; entries with no matching point are
		// ignored.
		if (lineMarkers != null && lineMarkers.size() > 0) {
			for (Marker marker : lineMarkers) {
				MapPoint cData = (MapPoint) marker.getObject();
				for (PointInfo info : data) {
					// cData.index is 1-based, while info.pointIndex is 0-based.
					if (cData.index - 1 == info.pointIndex) {
						cData.action = info.getAction();
						break;
					}
				}
			}
		}
	}

	@Override
	public void drawSegments(List<FlyPointData> waypoints, List<FlyPointData> interestPoints) {
		// Interest points are created before route points, so a route point can find its interest
		// marker. The position in interestPoints is used as an index into pointMarkers, which only
		// matches when pointMarkers held nothing before this call.
		for (FlyPointData data : interestPoints) {
			createInterestPoint(data);
		}
		// Each waypoint becomes a new route marker appended after those already present.
		for (FlyPointData d : waypoints) {
			MapPoint mapPoint = new MapPoint();
			mapPoint.yawMode = d.getYawMode();
			// The link is found by the POI coordinates, then looked up in pointMarkers at the same
			// position.
			int matchIndex = findMatchingIndex(d, interestPoints);
			if (matchIndex != -1 && matchIndex < pointMarkers.size()) {
				mapPoint.interestPoint = (MapPoint) pointMarkers.get(matchIndex).getObject();
			}

			mapPoint.altitude = d.getAltitude();
			// Numbering continues from the current marker count, so a second call numbers from
			// where the first stopped.
			mapPoint.index = lineMarkers.size() + 1;
			FLatLng fLatLng = CoordinateConverter.convert(d.getLatitude(), d.getLongitude());
			LatLng ll = new LatLng(fLatLng.latitude, fLatLng.longitude);
			mapPoint.longitude = ll.longitude;
			mapPoint.latitude = ll.latitude;
			mapPoint.setAngle(d.getAngle());
			// Yaw mode 0 uses the no-angle drawable as the base; a linked point also shows its
			// interest point's index.
			int iconResWithNumber = (d.getYawMode() == 0) ?
					R.drawable.x8_ai_line_point_no_angle1 : R.drawable.x8_ai_line_point_with_angle1;
			BitmapDescriptor icon = (mapPoint.interestPoint != null)
					? iconFactory.createLinkedAngleIcon(context, iconResWithNumber,
					mapPoint.altitude, mapPoint.index, mapPoint.interestPoint.index, mapPoint.showAngle, mapPoint.selected, false)
					: iconFactory.createAngleIcon(context, iconResWithNumber,
					mapPoint.altitude, mapPoint.index, mapPoint.showAngle, mapPoint.selected, false);
			Marker marker = map.addMarker(new MarkerOptions()
					.position(ll).icon(icon)
					.anchor(0.5f, 0.64285713f)
					.draggable(false));
			marker.setObject(mapPoint);
			marker.setFlat(true);
			lineMarkers.add(marker);
			mapPoint.distance = 0;
			points.add(mapPoint);
		}
		// Polylines are rebuilt only when a waypoint was added, starting from the handpiece
		// position.
		if (waypoints.size() > 0)
			rebuildPolylines(dronePosition.getHandpiecePosition());
	}

	@Override
	public void drawPolylinePair(List<MapPoint> waypoints, List<MapPoint> interestPoints) {
		// Interest points are renumbered 1, 2, … in list order, overwriting their index, and made
		// draggable.
		int index = 0;
		for (MapPoint d : interestPoints) {
			d.index = ++index;
			Marker marker = createPointMarker(d);
			marker.setObject(d);
			marker.setDraggable(true);
			pointMarkers.add(marker);
		}
		for (MapPoint d : waypoints) {
			Marker marker = createRouteMarker(d);
			// Copies the interest index into the point's own interest object after the marker has
			// been created.
			if (d.interestPoint != null) syncInterestIndex(d, interestPoints);
			marker.setObject(d);
			lineMarkers.add(marker);
			d.distance = 0;
			points.add(d);
		}
		if (waypoints.size() > 0) rebuildPolylines(dronePosition.getHandpiecePosition());
	}

	/**
	 * Matches by exact latitude and longitude equality. It copies the index into d's own interest
	 * object, which need not be the same instance as the one in interestPoints.
	 */
	public void syncInterestIndex(MapPoint d, List<MapPoint> interestPoints) {
		for (MapPoint p : interestPoints) {
			if (d.interestPoint.latitude == p.latitude
					&& d.interestPoint.longitude == p.longitude) {
				d.interestPoint.index = p.index;
				break;
			}
		}
	}

	@Override
	public void setRouteData(CameraViewCallback listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void resetPolylines() {
		if (selectedMarker != null) {
			onMarkerClick(selectedMarker);
		}
		selectedIndex = -1;
	}


	@Override
	public void setInterestPoint(MapPoint interestPoint, int index) {
		// Links route point index to interestPoint and turns it toward it; a null one unlinks it. An
		// index outside points changes nothing.
		for (int i = 0; i < points.size(); i++) {
			if (i == index) {
				MapPoint point = points.get(index);
				point.interestPoint = interestPoint;
				boolean syncUi = false;
				if (interestPoint != null) {
					point.setAngle(getBearing(point, interestPoint));
					syncUi = true;
				}
				refreshMarkerIcon(lineMarkers.get(i), point, syncUi);
				break;
			}
		}
		if (listener != null)
			listener.setCanAddPoint(pointMarkers.size() < MAX_POINT_COUNT);
	}

	@Override
	public void removeAllPoints() {
		if (selectedMarker != null && selectedMarker.getObject() != null) {
			MapPoint data = (MapPoint) selectedMarker.getObject();
			if (data.isInterestPoint) {
				updateLinkedMarkers(data, true);
			}
		}
	}


	@Override
	public void removePoint(MapPoint d) {
		// The first point has no incoming pair. For point k the pair sits at (k-2)*2; example: k =
		// 3 uses entries 2 and 3 and the previous point at position 1.
		if ((d.index - 1) == 0) return;
		int i = (d.index - 2) * 2;
		if (curveMarkers.size() < i + 1) return;
		MapPoint p1 = (MapPoint) curveMarkers.get(i).getObject();
		MapPoint p2 = (MapPoint) curveMarkers.get(i + 1).getObject();
		MapPoint p = (MapPoint) lineMarkers.get((d.index - 2)).getObject();
		// trisectAngles splits the turn from the previous point's angle to this one's; the first
		// two results become the pair's headings.
		float[] angleRes = bearingCalculator.trisectAngles(p.showAngle, d.showAngle, d.rotation);
		p1.selected = true;
		p1.setAngle(angleRes[0]);
		BitmapDescriptor icon = iconFactory.createCurveIcon(context, R.drawable.x8_ai_line_point_small1,
				p1.showAngle, true);
		curveMarkers.get(i).setIcon(icon);
		curveMarkers.get(i).setAnchor(0.5f, 0.5f);
		p2.selected = true;
		p2.setAngle(angleRes[1]);
		BitmapDescriptor icon2 = iconFactory.createCurveIcon(context, R.drawable.x8_ai_line_point_small1,
				p2.showAngle, true);
		curveMarkers.get(i + 1).setIcon(icon2);
		curveMarkers.get(i + 1).setAnchor(0.5f, 0.5f);
	}

	/**
	 * Anchored at the bottom centre; the caller attaches the MapPoint.
	 */
	public Marker createInterestMarker(LatLng position, float altitude, MapPoint d) {
		int iconRes = R.drawable.x8_img_ai_line_inreterst_max1;
		BitmapDescriptor icon = iconFactory.createPointIcon(context, iconRes, altitude, d.index);

		Marker marker = map.addMarker(new MarkerOptions()
				.position(position)
				.icon(icon)
				.anchor(0.5f, 1.0f)
				.draggable(false));
		marker.setFlat(true);
		return marker;
	}


	/**
	 * Builds an interest point from the POI fields of the data, numbered after the existing
	 * interest markers, and makes it draggable.
	 */
	public void createInterestPoint(FlyPointData haliu) {
		MapPoint point = new MapPoint();
		point.isInterestPoint = true;
		point.mapPoint = true;
		point.index = pointMarkers.size() + 1;
		float altitude = (float) haliu.getPoiAltitude();
		point.altitude = altitude;
		FLatLng fLatLng = CoordinateConverter.convert(haliu.getPoiLatitude(), haliu.getPoiLongitude());
		point.latitude = fLatLng.latitude;
		point.longitude = fLatLng.longitude;
		LatLng latLng = new LatLng(point.latitude, point.longitude);
		Marker marker = createInterestMarker(latLng, altitude, point);
		marker.setObject(point);
		marker.setDraggable(true);
		pointMarkers.add(marker);
	}

	/**
	 * A map point's altitude is the drone height, any other point's the given height, rounded,
	 * with a minimum of 30; later map points copy the last point's altitude, rounded. Example: a
	 * drone at 12.4 m gives 30 for the first map point.
	 */
	public void addPoint(
			LatLng latLng, float distance, LatLng start, boolean paceInterest, float angle, float height) {
		MapPoint point = new MapPoint();
		// The new point is numbered after the existing route markers.
		point.index = lineMarkers.size() + 1;
		int iAltitude = Math.round(paceInterest ? DroneHub.getInstance().getAircraft().getHeight() : height);
		if (iAltitude < 30) iAltitude = 30;
		BitmapDescriptor icon;
		if (paceInterest) {
			MarkerIconFactory aiFactory = new MarkerIconFactory();
			float nAltitude = iAltitude;
			// Map points after the first one copy the last point's altitude, so only the first
			// point takes the drone height.
			if (lineMarkers.size() != 0) {
				nAltitude = Math.round(points.get(points.size() - 1).altitude);
			}
			icon = aiFactory.createPointIcon(context, R.drawable.x8_img_ai_follow_point2, nAltitude, point.index);
			point.altitude = nAltitude;
			point.mapPoint = paceInterest;
		} else {
			MarkerIconFactory pointFactory = new MarkerIconFactory();
			// A non-map point gets a numbered icon and keeps the given angle and altitude.
			icon = pointFactory.createIndexIcon(context, R.drawable.x8_ai_line_point_with_angle1, lineMarkers.size() + 1);
			point.setAngle(angle);
			point.altitude = iAltitude;
			point.mapPoint = paceInterest;
		}
		Marker marker = map.addMarker(new MarkerOptions()
				.position(latLng).icon(icon)
				.anchor(0.5f, 0.5f)
				.draggable(false));
		point.longitude = latLng.longitude;
		point.latitude = latLng.latitude;
		marker.setObject(point);
		// The marker and its MapPoint are appended together, keeping lineMarkers and points
		// aligned.
		lineMarkers.add(marker);
		point.distance = distance;
		points.add(point);
		rebuildPolylines(start);
		listener.onPointCountChanged(lineMarkers.size());
		// Marks the selection as programmatic for the listener; onMarkerClick resets the flag
		// afterwards. Any earlier selection is replaced by the new point.
		selectionFromMap = false;
		onMarkerClick(marker);
	}

	public void addCurvePoints(Marker prev, Marker curr) {
		MapPoint currPoint = (MapPoint) curr.getObject();
		// Both curve markers take the end point's angle and are appended to the end of
		// curveMarkers.
		LatLng[] cps = amapBearingCalculator.interpolatePoints(prev.getPosition(), curr.getPosition(), 3);
		float angle = currPoint.showAngle;
		float[] headings = {angle, angle};

		for (int i = 0; i < cps.length; i++) {
			MapPoint cpPoint = new MapPoint();
			cpPoint.selected = true;
			cpPoint.setAngle(headings[i]);

			BitmapDescriptor icon = iconFactory.createCurveIcon(
					context,
					R.drawable.x8_ai_line_point_small1,
					cpPoint.showAngle,
					true
			);

			Marker cpMarker = map.addMarker(new MarkerOptions()
					.position(cps[i])
					.icon(icon)
					.anchor(0.5f, 0.5f)
					.draggable(false));

			cpMarker.setObject(cpPoint);
			cpMarker.setFlat(true);
			curveMarkers.add(cpMarker);
		}
	}

	/**
	 * Yaw modes 1 and 2 get an angle icon and every other mode a no-angle icon; the flag is passed
	 * as the factory's last argument.
	 */
	public void refreshPlainIcon(Marker marker, MapPoint d, boolean selected) {
		BitmapDescriptor icon;
		if (d.yawMode == 1 ||
				d.yawMode == 2) {
			int iconRes = d.selected
					? R.drawable.x8_ai_line_point_with_angle2
					: R.drawable.x8_ai_line_point_with_angle1;
			icon = iconFactory.createAngleIcon(context, iconRes,
					d.altitude, d.index, d.showAngle, d.selected, selected);
		} else {
			int iconRes = d.selected
					? R.drawable.x8_ai_line_point_no_angle2
					: R.drawable.x8_ai_line_point_no_angle1;
			icon = iconFactory.createNoAngleIcon(context, iconRes,
					d.altitude, d.index, d.selected, selected);
		}
		marker.setIcon(icon);
		marker.setAnchor(0.5f, 0.64285713f);
	}

	/**
	 * Only before any running leg is set, this moves the start of the first polyline to the
	 * current handpiece position. A non-empty amapPolylines implies at least one route marker,
	 * because rebuildPolylines makes one polyline per marker.
	 */
	public void updateFirstPolyline() {
		if (lineMarkers != null && selectedIndex == -1 &&
				amapPolylines != null && amapPolylines.size() > 0) {
			Polyline firstEdge = amapPolylines.get(0);
			List<LatLng> path = new ArrayList<>();
			path.add(dronePosition.getHandpiecePosition());
			path.add(lineMarkers.get(0).getPosition());
			firstEdge.setPoints(path);
		}
	}

	/**
	 * A selected point always uses the selected drawable; otherwise foldable picks the flown
	 * style. Linked icons anchor at 0.5 and the rest at 0.643. Interest points go through
	 * refreshMarkerIcon.
	 */
	public void updateMarkerIcon(Marker marker, MapPoint d, boolean selected, boolean foldable) {
		float anchorY;
		BitmapDescriptor icon;
		if (d.mapPoint) {
			if (d.isInterestPoint) {
				refreshMarkerIcon(marker, d, false);
			} else if (d.yawMode == 0) {
				if (d.interestPoint != null) {
					int iconResWithNumber = d.selected
							? R.drawable.x8_ai_line_point_with_angle2
							: foldable ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
					icon = iconFactory.createLinkedAngleIcon(context, iconResWithNumber,
							d.altitude, d.index, d.interestPoint.index, d.showAngle, d.selected, selected);
					anchorY = 0.5f;
				} else {
					int iconResNoNumber = d.selected
							? R.drawable.x8_ai_line_point_no_angle2
							: foldable ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1;
					icon = iconFactory.createNoAngleIcon(context, iconResNoNumber,
							d.altitude, d.index, d.selected, selected);
					marker.setIcon(icon);
					marker.setAnchor(0.5f, 0.64285713f);
					return;
				}
				marker.setIcon(icon);
				marker.setAnchor(0.5f, anchorY);
			} else {
				if (d.interestPoint != null) {
					int iconResWithNumber = d.selected
							? R.drawable.x8_ai_line_point_with_angle2
							: foldable ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
					icon = iconFactory.createLinkedAngleIcon(context, iconResWithNumber,
							d.altitude, d.index, d.interestPoint.index, d.showAngle, d.selected, selected);
					anchorY = 0.5f;
				} else {
					int iconResWithNumber = d.selected
							? R.drawable.x8_ai_line_point_with_angle2
							: foldable ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
					icon = iconFactory.createAngleIcon(context, iconResWithNumber,
							d.altitude, d.index, d.showAngle, d.selected, selected);
					anchorY = 0.64285713f;
				}
				marker.setIcon(icon);
				marker.setAnchor(0.5f, anchorY);
			}
		} else {
			if (d.yawMode == 0) {
				int iconResNoNumber = d.selected
						? R.drawable.x8_ai_line_point_no_angle2
						: foldable ? R.drawable.x8_ai_line_point_run_no_angle1 : R.drawable.x8_ai_line_point_no_angle1;
				icon = iconFactory.createNoAngleIcon(context, iconResNoNumber,
						d.altitude, d.index, d.selected, selected);
				marker.setIcon(icon);
				marker.setAnchor(0.5f, 0.64285713f);
			} else {
				int iconResWithNumber = d.selected
						? R.drawable.x8_ai_line_point_with_angle2
						: foldable ? R.drawable.x8_ai_line_point_run_angle1 : R.drawable.x8_ai_line_point_with_angle1;
				icon = iconFactory.createAngleIcon(context, iconResWithNumber,
						d.altitude, d.index, d.showAngle, d.selected, selected);
				marker.setIcon(icon);
				marker.setAnchor(0.5f, 0.64285713f);
			}
		}
	}

	@Override
	public void applyStyle() {
		// Detaches taps and clicks but keeps the drag listener; resetStyle detaches all three.
		map.setOnMapClickListener(null);
		map.setOnMarkerClickListener(null);
	}

	@Override
	public void resetStyle() {
		map.setOnMapClickListener(null);
		unregisterMarkerClick();
		map.setOnMarkerDragListener(null);
	}


	@Override
	public void setStrokeWidth(float width) {
		if (selectedMarker == null) return;
		MapPoint data = (MapPoint) selectedMarker.getObject();
		if (!data.selected) return;
		data.altitude = width;
		MarkerIconFactory iconFactory = new MarkerIconFactory();
		if (data.mapPoint) {
			int iconRes;
			if (data.isInterestPoint) {
				if (data.selected) {
					iconRes = R.drawable.x8_img_ai_line_inreterst_max2;
				} else {
					iconRes = R.drawable.x8_img_ai_line_inreterst_max1;
				}
			} else {
				if (data.selected) {
					iconRes = R.drawable.x8_img_ai_follow_point;
				} else {
					iconRes = R.drawable.x8_img_ai_follow_point2;
				}
			}

			BitmapDescriptor icon = iconFactory.createPointIcon(context, iconRes, data.altitude, data.index);
			selectedMarker.setIcon(icon);
		} else if (data.mapPoint == false) {
			int iconRes;
			if (data.selected) {
				iconRes = R.drawable.x8_ai_line_point_with_angle2;
			} else {
				iconRes = R.drawable.x8_ai_line_point_with_angle1;
			}
			BitmapDescriptor bitmapDescriptor = iconFactory.createIndexIcon(
					context, iconRes, data.index);
			selectedMarker.setIcon(bitmapDescriptor);
		}
	}

	/**
	 * Removes the pair of the segment ending at this route point, which is at (k-2)*2 for point k.
	 * Example: k = 4 removes entries 4 and 5. Later pairs then shift down by two, and the first
	 * point has no pair.
	 */
	public void removeCurveAround(Marker dataMarker) {
		// 找到要删除的点对像
		if (curveMarkers.size() > 0) {
			MapPoint delPoint = (MapPoint) dataMarker.getObject();
			if ((delPoint.index - 1) == 0) return;
			int curveStartIndex = (delPoint.index - 2) * 2;
			if (curveMarkers.size() > curveStartIndex + 1) {
				Marker curveStart = curveMarkers.get(curveStartIndex);
				curveStart.remove();
				Marker curveEnd = curveMarkers.get(curveStartIndex + 1);
				curveEnd.remove();
				curveMarkers.remove(curveStart);
				curveMarkers.remove(curveEnd);
			}
		}
	}

	@Override
	public void refreshStyle() {
		registerMapListeners();
	}


	public void drawCenterCircle(double lat, double lon, double radius) {
		// Only the first call uses the radius; later calls move the centre and keep the radius.
		if (centerCircle == null) {
			CircleOptions options = new CircleOptions()
					.center(new LatLng(lat, lon))
					.radius(radius)
					.strokeColor(lineColor)
					.fillColor(clearColor)
					.strokeWidth(strokeWidth);
			centerCircle = map.addCircle(options);
		} else {
			centerCircle.setCenter(new LatLng(lat, lon));
		}
	}

	/**
	 * Polyline i joins point i-1 to point i, and polyline 0 starts at droneLatLng. With a null
	 * droneLatLng the first polyline holds only point 1. The list ends with one polyline per route
	 * point, which setRunningPoint indexes by selectedIndex.
	 */
	public void rebuildPolylines(LatLng droneLatLng) {
		// Returns early when there is no location controller, leaving existing amapPolylines on the
		// map.
		if (dronePosition == null) return;
		if (amapPolylines != null) {
			for (Polyline p : amapPolylines) {
				p.remove();
			}
			amapPolylines.clear();
		}

		for (int i = 0; i < lineMarkers.size(); i++) {
			PolylineOptions options = new PolylineOptions();
			if (i == 0) {
				if (droneLatLng != null) {
					options.add(droneLatLng);
				}
				options.add(lineMarkers.get(i).getPosition());
			} else {
				options.add(lineMarkers.get(i - 1).getPosition());
				options.add(lineMarkers.get(i).getPosition());
			}
			options.setDottedLine(true);
			options.color(context.getResources().getColor(defaultLineRes)).zIndex(3);
			options.width(10);
			Polyline edge = map.addPolyline(options);
			try {
				amapPolylines.add(edge);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Counts linked route points from position 1, because position 0 has no incoming segment, and
	 * returns m's place among them. Example: with linked points at positions 1 and 3 and m at 3,
	 * the result is 1. When m is not found, the result is the linked count minus one.
	 */
	public int indexOfInterest(MapPoint m) {
		int index = -1;
		for (int i = 1; i < lineMarkers.size(); i++) {
			Marker cMarker = lineMarkers.get(i);
			MapPoint cData = (MapPoint) cMarker.getObject();
			if (cData.interestPoint != null) {
				index++;
				if (m == cData) {
					return index;
				}
			}
		}
		return index;
	}

	@Override
	public void addInterestPointAt(int screenX, int screenY) {
		// Converts the screen position to map coordinates.
		LatLng pos = map.getProjection().fromScreenLocation(
				new android.graphics.Point(screenX, screenY));

		MapPoint point = new MapPoint();
		point.isInterestPoint = true;
		point.mapPoint = true;
		point.index = pointMarkers.size() + 1;
		int altitude = Math.round(
				DroneHub.getInstance().getAircraft().getHeight());
		// The rounded drone height with a floor of 5. Example: 3.6 rounds to 4, which is raised to
		// 5.
		point.altitude = altitude <= 5 ? 5 : altitude;
		point.latitude = pos.latitude;
		point.longitude = pos.longitude;

		Marker marker = createInterestMarker(pos, point.altitude, point);
		marker.setObject(point);
		// Unlike loaded interest points, an interest point added here is not draggable.
		marker.setDraggable(false);
		pointMarkers.add(marker);

		if (listener != null) {
			boolean maxPoint = pointMarkers.size() >= MAX_POINT_COUNT;
			listener.setCanAddPoint(!maxPoint);
		}

		// Selects the new interest point as a programmatic selection.
		selectionFromMap = false;
		onMarkerClick(marker);
	}

	@Override
	public void setLineWidth(int width) {
		// Clears all curve pairs first, then adds a pair for every segment, with both headings set
		// to the end point's angle.
		stopAnimation();
		int index = 0;
		for (Marker marker : lineMarkers) {
			MapPoint currPoint = (MapPoint) marker.getObject();
			if (index != 0) {
				MapPoint currPoint2 = (MapPoint) lineMarkers.get(index).getObject();
				LatLng[] cps = amapBearingCalculator.interpolatePoints(lineMarkers.get(index - 1).getPosition(), lineMarkers.get(index).getPosition(), 3);
				float angle = currPoint2.showAngle;
				float[] headings = {angle, angle};
				for (int i = 0; i < cps.length; i++) {
					MapPoint cpPoint = new MapPoint();
					cpPoint.selected = true;
					cpPoint.setAngle(headings[i]);
					BitmapDescriptor icon = iconFactory.createCurveIcon(
							context,
							R.drawable.x8_ai_line_point_small1,
							cpPoint.showAngle,
							true
					);
					Marker cpMarker = map.addMarker(new MarkerOptions()
							.position(cps[i])
							.icon(icon)
							.anchor(0.5f, 0.5f)
							.draggable(false));

					cpMarker.setObject(cpPoint);
					cpMarker.setFlat(true);
					curveMarkers.add(cpMarker);
				}
			}
			index++;
		}
	}

	@Override
	public void hideLines() {

		int index = 0;
		for (Marker marker : lineMarkers) {
			MapPoint currPoint = (MapPoint) marker.getObject();
			if (index != 0) {
				addCurvePoints(lineMarkers.get(index - 1), lineMarkers.get(index));
			}
			index++;
		}

	}

	@Override
	public void showLines() {
		// Clears all pairs, then redraws pairs only for segments whose end point is linked.
		stopAnimation();
		int index = 0;
		for (Marker marker : lineMarkers) {
			MapPoint currPoint = (MapPoint) marker.getObject();
			if (index > 0) {
				MapPoint curr = (MapPoint) lineMarkers.get(index - 1).getObject();
				MapPoint next = (MapPoint) lineMarkers.get(index).getObject();
				// A curve pair is drawn only for a segment whose end point is linked to an
				// interest point. setRunningPoint finds these pairs through indexOfInterest.
				if (next.interestPoint != null) {
					LatLng[] cps = amapBearingCalculator.interpolatePoints(lineMarkers.get(index - 1).getPosition(), lineMarkers.get(index).getPosition(), 3);
					float[] headings = null;
					// With an unlinked start, both headings take the end's angle; otherwise
					// trisectAngles spreads them between the start and end angles.
					if (curr.interestPoint == null) {
						headings = new float[2];
						headings[0] = headings[1] = next.showAngle;
					} else {
						headings = bearingCalculator.trisectAngles(curr.showAngle, next.showAngle, 0);
					}
					for (int i = 0; i < cps.length; i++) {
						MapPoint cpPoint = new MapPoint();
						cpPoint.selected = true;
						cpPoint.setAngle(headings[i]);
						BitmapDescriptor icon = iconFactory.createCurveIcon(
								context,
								R.drawable.x8_ai_line_point_small1,
								cpPoint.showAngle,
								true
						);
						Marker cpMarker = map.addMarker(new MarkerOptions()
								.position(cps[i])
								.icon(icon)
								.anchor(0.5f, 0.5f)
								.draggable(false));

						cpMarker.setObject(cpPoint);
						cpMarker.setFlat(true);
						curveMarkers.add(cpMarker);
					}
				}
			}
			index++;
		}
	}

	@Override
	public void setZIndex(int index) {
		// Only index 0 has an effect: interest markers and curves are removed, every route point
		// is unlinked and redrawn, and each segment gets a fresh pair.
		if (index == 0) {
			clearPointMarkers();
			for (Marker curve : curveMarkers) {
				curve.remove();
			}
			curveMarkers.clear();
			int i = 0;
			for (Marker marker : lineMarkers) {
				MapPoint point = (MapPoint) marker.getObject();
				clearLinkedPoint(point);
				updateMarkerIcon(marker, point, false, false);
				if (i != 0) {
					Marker prev = lineMarkers.get(i - 1);
					addCurvePoints(prev, marker);
				}
				i++;
			}
		}
	}

	/**
	 * True as soon as one route point has no interest point; an empty route gives false.
	 */
	public boolean hasUnlinkedPoint() {
		List<MapPoint> list = new ArrayList<>();//未关联的点。
		boolean hasPoint = false;
		for (MapPoint p : points) {
			if (p.interestPoint == null) {
				hasPoint = true;
				break;
			}
		}
		return hasPoint;
	}

	@Override
	public void animateLines() {
		// Removes every marker, polyline and the circle, and resets the selection and the running
		// leg.
		removeAllMarkers();
	}

	/**
	 * Equality with 99; the add paths check it before adding a single point.
	 */
	public boolean isFull() {
		return points.size() == MAX_POINT_COUNT;
	}

	@Override
	public void stopAnimation() {
		for (Marker marker : curveMarkers) {
			marker.remove();
		}
		curveMarkers.clear();
		for (Marker marker : lineMarkers) {
			MapPoint point = (MapPoint) marker.getObject();
			point.selected = false;
			if (selectedMarker != null && (MapPoint) selectedMarker.getObject() == point) {
				point.selected = true;
			}
			updateMarkerIcon(marker, point, false, false);
		}
	}

	/**
	 * 该位置与所有已有航点的距离是否都大于10m，否则无法添加
	 */
	public boolean isFarFromOthers(LatLng latLng) {
		boolean far = true;
		// Compares only with route points; a distance of exactly 10 m counts as too close.
		if (points.size() < 1) return true;
		for (MapPoint d : points) {
			float dist = AMapUtils.calculateLineDistance(latLng, new LatLng(d.latitude, d.longitude));
			if (dist <= 10f) {
				far = false;
				break;
			}
		}
		return far;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// A disabled click is still reported as handled.
		if (!isMarkerClickEnabled()) return true;
		MapPoint data = (MapPoint) marker.getObject();
		if (data == null) return true;
		// Clicking the selected marker deselects it; clicking another moves the selection and
		// redraws both, with their linked markers; with no selection, the marker becomes selected.
		if (selectedMarker != null) {
			if (selectedMarker.getObject() == marker.getObject()) {
				data.selected = false;
				selectedMarker = null;
				refreshMarkerIcon(marker, data, false);
				updateLinkedMarkers(data, false);
			} else {
				Marker prev = selectedMarker;
				MapPoint prevData = (MapPoint) prev.getObject();
				prevData.selected = false;
				refreshMarkerIcon(prev, prevData, false);
				updateLinkedMarkers(prevData, false);
				selectedMarker = marker;
				data.selected = true;
				refreshMarkerIcon(marker, data, false);
				updateLinkedMarkers(data, true);
			}
		} else {
			selectedMarker = marker;
			data.selected = true;
			refreshMarkerIcon(marker, data, false);
			updateLinkedMarkers(data, true);
		}
		// Reports the new state and whether a map tap caused it, then resets the flag for the next
		// click.
		listener.onPointSelectionChanged(data.selected, data.altitude, data, selectionFromMap);
		selectionFromMap = true;
		return true;
	}

	public void unregisterMarkerClick() {
		map.setOnMarkerClickListener(null);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		onMapTap(latLng);
	}

	@Override
	public boolean isClosed() {
		boolean hasInterest = false;
		for (MapPoint p : points) {
			HostLogBack.getInstance().writeLog("mMapPointList mInrertestPoint：" + p.interestPoint);
			if (p.interestPoint != null) {
				hasInterest = true;
				break;
			}
		}
		return hasInterest;
	}

	public void removeCurveForPoint(MapPoint data) {
		if (curveMarkers != null && curveMarkers.size() > 0) {
			// Only yaw mode 2 points have pairs removed here. Example for k = 3 in the middle:
			// entries 4 and 5 go first, then 2 and 3, and a new pair for points 2 and 4 is
			// inserted at 2. This must run before the point leaves lineMarkers, since positions
			// k-2 and k are read as its neighbours.
			if (data.yawMode == 2) {
				// 删除点 前后的曲线点
				if (data.index == lineMarkers.size()) {
					int curveStartIndex = (data.index - 2) * 2;
					if (curveMarkers.size() < curveStartIndex + 1) return;
					Marker curveStart = curveMarkers.get(curveStartIndex);
					Marker curveEnd = curveMarkers.get(curveStartIndex + 1);
					curveStart.remove();
					curveEnd.remove();
					curveMarkers.remove(curveStart);
					curveMarkers.remove(curveEnd);
				} else {
					if (data.index == 1) {
						Marker curveStart = curveMarkers.get(0);
						Marker curveEnd = curveMarkers.get(1);
						curveStart.remove();
						curveEnd.remove();
						curveMarkers.remove(curveStart);
						curveMarkers.remove(curveEnd);
					} else {
						int curveStartIndex = (data.index - 1) * 2;
						if (curveMarkers.size() < curveStartIndex + 1) return;
						Marker curveStart = curveMarkers.get(curveStartIndex);
						Marker curveEnd = curveMarkers.get(curveStartIndex + 1);
						curveStart.remove();
						curveEnd.remove();
						curveMarkers.remove(curveStart);
						curveMarkers.remove(curveEnd);

						curveStartIndex = (data.index - 2) * 2;
						Marker curveStart2 = curveMarkers.get(curveStartIndex);
						Marker curveEnd2 = curveMarkers.get(curveStartIndex + 1);
						curveStart2.remove();
						curveEnd2.remove();
						curveMarkers.remove(curveStart2);
						curveMarkers.remove(curveEnd2);
						insertCurveMarkers(lineMarkers.get((data.index - 2)), lineMarkers.get(data.index), curveStartIndex);
					}
				}
			}
		}

	}


	/**
	 * Turns the end point toward the direction from the start and inserts the two markers at
	 * atIndex and atIndex + 1, so the pair order matches the segment order.
	 */
	public void insertCurveMarkers(Marker startMarker, Marker endMarker, int atIndex) {
		MapPoint startPoint = (MapPoint) startMarker.getObject();
		MapPoint currPoint = (MapPoint) endMarker.getObject();
		LatLng[] cps = amapBearingCalculator.interpolatePoints(startMarker.getPosition(), endMarker.getPosition(), 3);
		currPoint.setAngle(getBearing(startPoint, currPoint));
		float angle = currPoint.showAngle;
		float[] headings = {angle, angle};
		for (int i = 0; i < cps.length; i++) {
			MapPoint cpPoint = new MapPoint();
			cpPoint.selected = true;
			cpPoint.setAngle(headings[i]);
			BitmapDescriptor icon = iconFactory.createCurveIcon(
					context,
					R.drawable.x8_ai_line_point_small1,
					cpPoint.showAngle,
					true
			);
			Marker cpMarker = map.addMarker(new MarkerOptions()
					.position(cps[i])
					.icon(icon)
					.anchor(0.5f, 0.5f)
					.draggable(false));

			cpMarker.setObject(cpPoint);
			cpMarker.setFlat(true);
			curveMarkers.add(atIndex + i, cpMarker);
		}
	}


	@Override
	public boolean isFarFromHome() {
		boolean far = false;
		for (Marker m : lineMarkers) {
			dronePosition.getHomePosition();
			LatLng homeLatLng = dronePosition.getHomePosition();
			LatLng p = m.getPosition();
			if (p == null || homeLatLng == null) {
				AppLog.debug("GaoDemapGalbeVanManager", "isFarToHome marker.getPosition null");
				continue;
			} else {
				float dist = (float) AmapGeoUtils.distance(p, homeLatLng).getMeters();
				if (dist > 1000f) {
					far = true;
					break;
				}
			}
		}
		return far;
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		if (listener != null) {
			Rect rect = listener.getBounds();
			LatLng latLng = marker.getPosition();
			Point p = map.getProjection().toScreenLocation(latLng);
			int left = rect.left;
			int x = p.x;
		}
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		MarkerIconFactory iconFactory = new MarkerIconFactory();
		int iconRes = R.drawable.x8_img_ai_line_inreterst_max1;
		MapPoint daat = (MapPoint) marker.getObject();
		marker.setIcon(iconFactory.createPointIcon(context, iconRes, daat.altitude, daat.index));
		LatLng dropped = marker.getPosition();
		daat.latitude = dropped.latitude;
		daat.longitude = dropped.longitude;
		((MapPoint) marker.getObject()).interestPointActive = true;
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		MarkerIconFactory iconFactory = new MarkerIconFactory();
		int iconRes = R.drawable.x8_img_ai_line_inreterst_max2;
		MapPoint daat = (MapPoint) marker.getObject();
		marker.setIcon(iconFactory.createPointIcon(context, iconRes, daat.altitude, daat.index));
	}

	@Override
	public void setPoints(List<MapPoint> mp) {
		for (Marker m : lineMarkers) {
			m.remove();
		}
		lineMarkers.clear();
		if (amapPolylines != null) {
			for (Polyline p : amapPolylines) {
				p.remove();
			}
		}
		int size = mp.size();
		for (int i = 0; i < size; i++) {
			MapPoint m = new MapPoint();
			MarkerIconFactory pointFactory = new MarkerIconFactory();
			int iconResWithNumber = mp.get(i).yawMode == 0 ?
					R.drawable.x8_ai_line_point_no_angle1 : R.drawable.x8_ai_line_point_with_angle1;
			BitmapDescriptor bitmapDescriptor =
					pointFactory.createIndexIcon(context, iconResWithNumber, lineMarkers.size() + 1);
			m.altitude = mp.get(i).altitude;
			m.index = i + 1;
			LatLng ll = new LatLng(mp.get(i).latitude, mp.get(i).longitude);
			Marker marker = map.addMarker(new MarkerOptions()
					.position(ll).icon(bitmapDescriptor)
					.anchor(0.5f, 0.5f)
					.draggable(false));
			m.longitude = ll.longitude;
			m.latitude = ll.latitude;
			marker.setObject(m);
			lineMarkers.add(marker);
			m.distance = 0;
			m.action = mp.get(i).action;
			points.set(i, m);
			// A rotation of 0 turns the marker to the camera bearing.
			setMarkerRotation(marker, 0f);
		}
		if (mp.size() > 0)
			rebuildPolylines(null);
	}

	//关联兴趣点修改
	public void updateInterestState(MapPoint d, boolean selected) {
		if (d.mapPoint && d.interestPoint != null) {
			for (Marker m : pointMarkers) {
				MapPoint p = (MapPoint) m.getObject();
				if (d.interestPoint == p) {
					p.selected = selected;
					refreshMarkerIcon(m, p, false);
					return;
				}
			}
		}
	}

	@Override
	public void removeSelectedOrLast(boolean removeSelected) {
		// Legs are redrawn from the handpiece position.
		handleRemoveAction(removeSelected, dronePosition.getHandpiecePosition());
	}

	@Override
	public float getLineLength() {
		if (lineMarkers.size() == 2) {
			return AMapUtils.calculateLineDistance(lineMarkers.get(0).getPosition(),
					lineMarkers.get(1).getPosition());
		} else {
			float length = 0;
			for (int i = 0; i < lineMarkers.size(); i++) {
				if (i == 0) continue;
				length += AMapUtils.calculateLineDistance(lineMarkers.get(i - 1).getPosition(),
						lineMarkers.get(i).getPosition());
			}
			return length;
		}
	}

	@Override
	public int getPointCount() {
		return points.size();
	}


	/**
	 * Uses the same limits as a tap, but adds a non-map point with the given altitude and heading;
	 * without a home position nothing is added.
	 */
	public void addPointAtLocation(LatLng latLng, float altitude, float heading) {
		if (isFull()) {
			X8ToastUtil.showToast(context, context.getString(R.string.x8_ai_fly_lines_point_max), Toast.LENGTH_SHORT);
			return;
		}
		if (dronePosition.getHomePosition() != null) {
			float distToDrone = AMapUtils.calculateLineDistance(latLng, dronePosition.getHomePosition());
			if (distToDrone >= 10f && distToDrone <= 1000f) {
				if (isFarFromOthers(latLng)) {
					addPoint(latLng, distToDrone, dronePosition.getHandpiecePosition(), false, heading, altitude);
				} else {
					String min = context.getString(R.string.x8_ai_fly_lines_point_magin);
					min = String.format(min, UnitFormatter.formatHeight(10, 0, true));
					X8ToastUtil.showToast(context, min, Toast.LENGTH_SHORT);
				}
			} else if (distToDrone < 10f) {
				String min = context.getString(R.string.x8_ai_fly_follow_point_to_point_far1);
				min = String.format(min, UnitFormatter.formatHeight(10, 0, true));
				X8ToastUtil.showToast(context, min, Toast.LENGTH_SHORT);
				return;
			} else if (distToDrone > 1000f) {
				String max = context.getString(R.string.x8_ai_fly_follow_point_to_point_far);
				max = String.format(max, UnitFormatter.formatHeight(1000, 0, true));
				X8ToastUtil.showToast(context, max, Toast.LENGTH_SHORT);
				return;
			}
		}
	}


	@Override
	public float getSegmentDistance(MapPoint from, MapPoint to) {
		return (float) AmapGeoUtils
				.distance(new LatLng(from.latitude, from.longitude),
						new LatLng(to.latitude, to.longitude)).getMeters();
	}

	@Override
	public List<MapPoint> getPoints() {
		List<MapPoint> list = new ArrayList<>();
		for (int i = 0; i < pointMarkers.size(); i++) {
			list.add((MapPoint) pointMarkers.get(i).getObject());
		}
		return list;
	}

	//删除兴趣点
	public void removeSelected() {
		MapPoint selectedData = (MapPoint) selectedMarker.getObject();
		for (MapPoint p : points) {
			if (selectedData == p.interestPoint) {
				p.interestPoint = null;
			}
		}
		pointMarkers.remove(selectedMarker);
		selectedMarker.remove();
		int index = 0;
		for (Marker m : pointMarkers) {
			MapPoint data = (MapPoint) m.getObject();
			data.index = ++index;
			if (data.mapPoint) {
				int iconRes = R.drawable.x8_img_ai_line_inreterst_max1;
				MarkerIconFactory iconFactory = new MarkerIconFactory();
				BitmapDescriptor icon = iconFactory.createPointIcon(context, iconRes, data.altitude, data.index);
				m.setIcon(icon);
				setMarkerRotation(m, data.angle);
			}
		}
		selectedMarker = null;
		if (listener != null) listener.setCanAddPoint(pointMarkers.size() < MAX_POINT_COUNT);
		for (int i = 0; i < this.points.size(); i++) {
			MapPoint data = this.points.get(i);
			Marker marker = lineMarkers.get(i);
			refreshMarkerIcon(marker, data, false);
		}
	}

	@Override
	public MapPoint getLastPoint() {
		// Returns the selected point, whether route or interest, or null.
		return selectedMarker == null ? null : (MapPoint) selectedMarker.getObject();
	}


	//删除兴趣点
	public void removeOrphanInterest() {
		boolean hasRelation = false;//兴趣点是否有关联点，false则删除兴趣点

		Marker removeInterest = null;
		for (Marker m : pointMarkers) {
			MapPoint interestPoint = (MapPoint) m.getObject();
			hasRelation = false;
			for (MapPoint p : points) {
				if (p.interestPoint == interestPoint) {
					hasRelation = true;
					break;
				}
			}

			if (!hasRelation) {
				//兴趣点没有关联的则删除
				removeInterest = m;
				break;
			}
		}

		if (removeInterest != null) {
			//删除兴趣点 ，重新设置序号
			pointMarkers.remove(removeInterest);
			removeInterest.remove();
			int index = 0;
			for (Marker m : pointMarkers) {
				MapPoint data = (MapPoint) m.getObject();
				data.index = ++index;
				refreshMarkerIcon(m, data, false);
			}
		}

		if (listener != null) listener.setCanAddPoint((pointMarkers.size() < MAX_POINT_COUNT)
				&& hasUnlinkedPoint());
	}

	@Override
	public List<MapPoint> getCoordinates() {
		// Returns the live list, so changes by the caller affect this object.
		return points;
	}

	//点击+删除当前点
	public void removeCurrentPoint(LatLng droneLatLng) {
		//如果两个集合中有关联的点。也需要删除。
		MapPoint removePoint = null;
		for (MapPoint p : points) {
			LatLng pLatLng = selectedMarker.getPosition();
			if (pLatLng.longitude == p.longitude
					&& pLatLng.latitude == p.latitude) {
				removePoint = p;
				break;
			}
		}
		if (removePoint != null) {
			points.remove(removePoint);
		}
		if (lineMarkers.contains(selectedMarker)) {
			lineMarkers.remove(selectedMarker);
		}
		selectedMarker.remove();
		int index = 0;
		for (Marker m : lineMarkers) {
			MapPoint data = (MapPoint) m.getObject();
			data.index = ++index;
			// Non-map points get a plain numbered icon; map points get their full icon.
			if (!data.mapPoint) {
				int iconRes = R.drawable.x8_ai_line_point_with_angle1;
				MarkerIconFactory pointFactory = new MarkerIconFactory();
				BitmapDescriptor bitmapDescriptor = pointFactory.createIndexIcon(context, iconRes, data.index);
				m.setIcon(bitmapDescriptor);
			} else {
				refreshMarkerIcon(m, data, false);
			}
		}
		rebuildPolylines(droneLatLng);
		selectedMarker = null;
		listener.onPointCountChanged(lineMarkers.size());
		removeOrphanInterest();

	}


	@Override
	public float getBearing(MapPoint from, MapPoint to) {
		float direction = amapBearingCalculator.bearing(
				new LatLng(from.latitude, from.longitude),
				new LatLng(to.latitude, to.longitude));
		// Normalises the bearing into the range 0 to 360. Example: -30 stays -30 after the
		// remainder and becomes 330, while 390 becomes 30.
		direction = direction % 360;
		if (direction < 0) direction += 360;
		return direction;
	}
}
