package app.map.overlay4;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import app.map.overlay2.MapColorPalette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Draws circles and polygons on one GoogleMap and keeps every shape it adds, so later calls can
 * skip data already drawn. Colors and geoCalculator come from the inherited palette.
 */
public class MapShapeOverlay extends MapColorPalette {
	private List<Polygon> polygons = new ArrayList<Polygon>();
	private List<Circle> circles = new ArrayList<Circle>();
	private GoogleMap map;

	public MapShapeOverlay(GoogleMap map) {
		this.map = map;
	}
	
	// Check to see if the data is already added. Do not add the same circle data twice.
	private boolean isCircleNew(LatLng latlng, int radius) {
		// A match needs exact double equality of latitude, longitude and radius. Every stored
		// circle is scanned, so the radius passed in is compared against both the outer and the
		// inner rings.
		boolean isNew = true;
		for (Circle circle : circles) {
			LatLng center = circle.getCenter();
			if (center.latitude == latlng.latitude &&
					latlng.longitude == center.longitude &&
					circle.getRadius() == radius) {
				isNew = false;
			}
		}
		
		return isNew;
	}
	
	// Check to see if the data is already added..
	private boolean isAreaClear(LatLng[] latlngs) {
		// The area counts as taken if it shares even one vertex, by LatLng.equals, with any stored
		// polygon. The loop stops at the first shared point.
		boolean clear = true;
		for (Polygon polygon : polygons) {
			if (!Collections.disjoint(polygon.getPoints(), Arrays.asList(latlngs))) {
				clear = false;
				break;
			}
		}
		
		return clear;
	}

	// Builds the grid outline from nine points; latlngs[0] is the reference point
	public void addHexagonGrid(LatLng[] latlngs){
		// Skip points that are already drawn
		if(!isAreaClear(latlngs)){
			return;
		}
		// latlngs needs at least nine entries: index 0 is the reference point and 1 to 8 are
		// outline points. A shorter array throws ArrayIndexOutOfBoundsException.
		PolygonOptions grid = new PolygonOptions();
		List<LatLng> gridll = new ArrayList<LatLng>();
		LatLng sp=latlngs[0];
		LatLng p1 =latlngs[1],p2=latlngs[2],p3=latlngs[3],p4=latlngs[4],p5=latlngs[5],p6=latlngs[6],p7=latlngs[7],p8=latlngs[8];
		// Each outline point gets a projected partner, suffix h, computed against sp. The returned
		// array is read as [latitude, longitude].
		double p4_lat_lon_h[]=arcCalculator.mirrorPoint(p4.latitude, p4.longitude, sp.latitude, sp.longitude);
		LatLng p4h=new LatLng(p4_lat_lon_h[0],p4_lat_lon_h[1]);
		double p3_lat_lon_h[]=arcCalculator.mirrorPoint(p3.latitude, p3.longitude, sp.latitude, sp.longitude);
		LatLng p3h=new LatLng(p3_lat_lon_h[0],p3_lat_lon_h[1]);
		double p2_lat_lon_h[]=arcCalculator.mirrorPoint(p2.latitude, p2.longitude, sp.latitude, sp.longitude);
		LatLng p2h=new LatLng(p2_lat_lon_h[0],p2_lat_lon_h[1]);
		double p7_lat_lon_h[]=arcCalculator.mirrorPoint(p7.latitude, p7.longitude, sp.latitude, sp.longitude);
		LatLng p7h=new LatLng(p7_lat_lon_h[0],p7_lat_lon_h[1]);
		double p6_lat_lon_h[]=arcCalculator.mirrorPoint(p6.latitude, p6.longitude, sp.latitude, sp.longitude);
		LatLng p6h=new LatLng(p6_lat_lon_h[0],p6_lat_lon_h[1]);
		double p5_lat_lon_h[]=arcCalculator.mirrorPoint(p5.latitude, p5.longitude, sp.latitude, sp.longitude);
		LatLng p5h=new LatLng(p5_lat_lon_h[0],p5_lat_lon_h[1]);
		double p1_lat_lon_h[]=arcCalculator.mirrorPoint(p1.latitude, p1.longitude, sp.latitude, sp.longitude);
		LatLng p1h=new LatLng(p1_lat_lon_h[0],p1_lat_lon_h[1]);
		double p8_lat_lon_h[]=arcCalculator.mirrorPoint(p8.latitude, p8.longitude, sp.latitude, sp.longitude);
		LatLng p8h=new LatLng(p8_lat_lon_h[0],p8_lat_lon_h[1]);
		// Vertex order sets the outline: p4, p5, arc p6 to p7, arc p2h to p3h, p4h, p5h, arc p6h
		// to p7h, arc p2 to p3. Moving a block redraws a different shape. Google Maps closes the
		// ring back to p4.
		gridll.add(p4);
		gridll.add(p5);
		double[][] points=arcCalculator.arcPoints(p6.latitude, p6.longitude, p7.latitude, p7.longitude, sp.latitude, sp.longitude);
		for(int i=0;i<points.length;i++){
			double pl[]=points[i];
			gridll.add(new LatLng(pl[0],pl[1]));
		}
		double[][] points2=arcCalculator.arcPoints(p2h.latitude, p2h.longitude, p3h.latitude, p3h.longitude, sp.latitude, sp.longitude);
		for(int i=0;i<points2.length;i++){
			double pl[]=points2[i];
			gridll.add(new LatLng(pl[0], pl[1]));
		}
		gridll.add(p4h);gridll.add(p5h);
		double[][] poits3=arcCalculator.arcPoints(p6h.latitude, p6h.longitude, p7h.latitude, p7h.longitude, sp.latitude, sp.longitude);
		for(int i=0;i<poits3.length;i++){
			double []pl=poits3[i];
			gridll.add(new LatLng(pl[0], pl[1]));
		}
		double[][] points4=arcCalculator.arcPoints(p2.latitude, p2.longitude, p3.latitude, p3.longitude, sp.latitude, sp.longitude);
		for(int i=0;i<points4.length;i++)gridll.add(new LatLng(points4[i][0],points4[i][1]));
		grid.strokeWidth(1).strokeColor(redColor).fillColor(softRedColor);
		grid.addAll(gridll);
		
		
		// Bar polygon between the edge points and their projections
		List<LatLng> list2=new ArrayList<LatLng>();
		// The corners are joined in list order p1, p8, p1h, p8h.
		list2.add(p1);
		list2.add(p8);
		list2.add(p1h);
		list2.add(p8h);
		PolygonOptions polygonOptions2=new PolygonOptions().addAll(list2).fillColor(grayColor).strokeColor(Color.RED).strokeWidth(0);
		// Both polygons are recorded, so isAreaClear rejects any later call that reuses one of
		// their vertices.
		Polygon poly2=map.addPolygon(polygonOptions2);
		polygons.add(poly2);
		Polygon poly = map.addPolygon(grid);
        polygons.add(poly);
	}


	/**
	 * Draws an outer ring and then an inner disc on the same centre. The duplicate check uses only
	 * the centre and the inner radius.
	 */
	public void addCircleOverlay(LatLng latlng, int radiusInner,
			int radiusOuter, boolean active) {
		/*
		 * Before adding overlays to the map, first check to make sure
		 * it is a new circle, so duplicates are not added.
		 */
		if (!isCircleNew(latlng, radiusInner)) {
			return;
		}

		CircleOptions outer = new CircleOptions();
		outer.center(latlng).radius(radiusOuter).strokeColor(redColor).fillColor(grayColor)
				.strokeWidth(1);
		Circle circle1 = map.addCircle(outer);
		circles.add(circle1);

		CircleOptions inner = new CircleOptions();
		inner.center(latlng).radius(radiusInner).strokeColor(grayColor).strokeWidth(1);
		// Active inner circles get zIndex 100 so they sit above shapes left at zIndex 0.
		if (active) {
			inner.fillColor(softGreenColor).strokeColor(greenColor).zIndex(100);
		} else {
			inner.fillColor(softRedColor).strokeColor(redColor).zIndex(0);
		}
		Circle circle2 = map.addCircle(inner);
		circles.add(circle2);
	}


	
	/**
	 * Skips the whole polygon if any vertex already belongs to a stored polygon. Vertices are
	 * added in array order.
	 */
	public void addPolygonOverlay(LatLng[] latlng, boolean active) {
		if (!isAreaClear(latlng)) {
			return;
		}
		
		PolygonOptions polygon = new PolygonOptions();
		polygon.strokeWidth(1).strokeColor(redColor);
		if (active) {
			polygon.fillColor(softRedColor);
		} else {
			polygon.fillColor(grayColor);
		}

		for(int i = 0; i < latlng.length; i++) {
			polygon.add(latlng[i]);
		}

		Polygon poly = map.addPolygon(polygon);
		polygons.add(poly);
	}
	
}
