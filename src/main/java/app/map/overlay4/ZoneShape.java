/*
 * Mutable holder for a map zone overlay: a radius, a ShapeType style, a z-index, a fill alpha, a
 * sequence number, a point list and nine separately named LatLng slots. Every value is set and
 * read through plain accessors with no validation, so any slot may be left null.
 */
package app.map.overlay4;

import com.google.android.gms.maps.model.LatLng;

import app.state.ShapeType;

import java.util.ArrayList;
import java.util.List;

public class ZoneShape {
	private int radius;
	private ShapeType overlayStyle;
	private boolean selected;
	private int fillAlpha;
	private int zIndex;
	/**
	 * Package-private like points and the named slots, so classes in this package can read these
	 * fields directly without going through accessors.
	 */
	int sequence;
	/**
	 * getPoints returns this list by reference and there is no setter for it, so callers fill it
	 * by adding to the returned list.
	 */
	List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * The nine named slots are stored apart from points; nothing in this class keeps the two in
	 * step, so setting a slot does not change the list.
	 */
	LatLng firstPoint,secondPoint,thirdPoint,fourthPoint,fifthPoint,sixthPoint,seventhPoint,
		eighthPoint,ninthPoint;

	public void setRadius(int radius) {
		this.radius = radius;
	}
	public void setOverlayStyle(ShapeType overlayStyle) {
		this.overlayStyle = overlayStyle;
	}
	public LatLng getSecondPoint() {
		return secondPoint;
	}
	public LatLng getThirdPoint() {
		return thirdPoint;
	}
	public LatLng getSixthPoint() {
		return sixthPoint;
	}
	public LatLng getSeventhPoint() {
		return seventhPoint;
	}
	public LatLng getFourthPoint() {
		return fourthPoint;
	}
	public LatLng getFifthPoint() {
		return fifthPoint;
	}
	public LatLng getFirstPoint() {
		return firstPoint;
	}
	public LatLng getEighthPoint() {
		return eighthPoint;
	}
	public LatLng getNinthPoint() {
		return ninthPoint;
	}
	public void setSecondPoint(LatLng secondPoint) {
		this.secondPoint = secondPoint;
	}
	public void setThirdPoint(LatLng thirdPoint) {
		this.thirdPoint = thirdPoint;
	}
	public void setSixthPoint(LatLng sixthPoint) {
		this.sixthPoint = sixthPoint;
	}
	public void setSeventhPoint(LatLng seventhPoint) {
		this.seventhPoint = seventhPoint;
	}
	public void setFourthPoint(LatLng fourthPoint) {
		this.fourthPoint = fourthPoint;
	}
	public void setFifthPoint(LatLng fifthPoint) {
		this.fifthPoint = fifthPoint;
	}
	public void setFirstPoint(LatLng firstPoint) {
		this.firstPoint = firstPoint;
	}
	public void setEighthPoint(LatLng eighthPoint) {
		this.eighthPoint = eighthPoint;
	}
	public void setNinthPoint(LatLng ninthPoint) {
		this.ninthPoint = ninthPoint;
	}
	public List<LatLng> getPoints() {
		return points;
	}
	public int getZIndex() {
		return zIndex;
	}
	public int getRadius() {
		return radius;
	}
	public ShapeType getOverlayStyle() {
		return overlayStyle;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}
	public void setFillAlpha(int fillAlpha) {
		this.fillAlpha = fillAlpha;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
