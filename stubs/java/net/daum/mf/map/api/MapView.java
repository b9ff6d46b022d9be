// Stand-in for the Daum map SDK's MapView (not on the registries here): keeps POI items, centre and zoom, draws a dot per item; see README.
package net.daum.mf.map.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * No tiles are drawn: items are placed around the centre point at 2^(20 - zoom level) px per
 * degree, so a lower level is closer in. A tap within 24 dp of an item selects it.
 */
public class MapView extends View {
    private final List<MapPOIItem> poiItems = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MapPoint centerPoint = MapPoint.mapPointWithGeoCoord(0, 0);
    private int zoomLevel = 4;
    private MapType mapType = MapType.Standard;
    private OpenAPIKeyAuthenticationResultListener authListener;
    private MapViewEventListener mapViewEventListener;
    private POIItemEventListener poiItemEventListener;

    /** Only the map type the app uses. */
    public enum MapType {
        Standard
    }

    public interface OpenAPIKeyAuthenticationResultListener {
        void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int resultCode, String resultMessage);
    }

    public interface MapViewEventListener {
        void onMapViewInitialized(MapView mapView);

        void onMapViewCenterPointMoved(MapView mapView, MapPoint mapCenterPoint);

        void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);

        void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);

        void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);

        void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);

        void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
    }

    public interface POIItemEventListener {
        void onPOIItemSelected(MapView mapView, MapPOIItem poiItem);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType);

        void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint newMapPoint);
    }

    public MapView(Context context) {
        super(context);
    }

    public void setOpenAPIKeyAuthenticationResultListener(OpenAPIKeyAuthenticationResultListener listener) {
        authListener = listener;
    }

    public void setMapViewEventListener(MapViewEventListener listener) {
        mapViewEventListener = listener;
    }

    public void setPOIItemEventListener(POIItemEventListener listener) {
        poiItemEventListener = listener;
    }

    public void setMapType(MapType mapType) {
        this.mapType = mapType;
    }

    public void setMapCenterPoint(MapPoint mapPoint, boolean animated) {
        centerPoint = mapPoint;
        invalidate();
        if (mapViewEventListener != null)
            mapViewEventListener.onMapViewCenterPointMoved(this, mapPoint);
    }

    public void setZoomLevel(int zoomLevel, boolean animated) {
        if (zoomLevel == this.zoomLevel)
            return;
        this.zoomLevel = zoomLevel;
        invalidate();
        if (mapViewEventListener != null)
            mapViewEventListener.onMapViewZoomLevelChanged(this, zoomLevel);
    }

    public void zoomIn(boolean animated) {
        setZoomLevel(zoomLevel - 1, animated);
    }

    public void zoomOut(boolean animated) {
        setZoomLevel(zoomLevel + 1, animated);
    }

    public void addPOIItem(MapPOIItem poiItem) {
        poiItems.add(poiItem);
        invalidate();
    }

    public void removePOIItem(MapPOIItem poiItem) {
        poiItems.remove(poiItem);
        invalidate();
    }

    /** In the order they were added. */
    public MapPOIItem[] getPOIItems() {
        return poiItems.toArray(new MapPOIItem[0]);
    }

    /** Reports the item to the POIItemEventListener if it is on this map. */
    public void selectPOIItem(MapPOIItem poiItem, boolean animated) {
        if (poiItems.contains(poiItem) && poiItemEventListener != null)
            poiItemEventListener.onPOIItemSelected(this, poiItem);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(236, 232, 222));
        paint.setColor(Color.rgb(220, 60, 50));
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (MapPOIItem item : poiItems) {
            if (item.getMapPoint() != null) {
                float[] xy = toScreen(item.getMapPoint());
                canvas.drawCircle(xy[0], xy[1], radius, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            return true;
        if (event.getAction() != MotionEvent.ACTION_UP)
            return false;
        performClick();
        MapPOIItem nearest = null;
        double best = 24 * getResources().getDisplayMetrics().density;
        for (MapPOIItem item : poiItems) {
            if (item.getMapPoint() == null)
                continue;
            float[] xy = toScreen(item.getMapPoint());
            double distance = Math.hypot(xy[0] - event.getX(), xy[1] - event.getY());
            if (distance <= best) {
                best = distance;
                nearest = item;
            }
        }
        if (nearest != null)
            selectPOIItem(nearest, false);
        else if (mapViewEventListener != null)
            mapViewEventListener.onMapViewSingleTapped(this, toMapPoint(event.getX(), event.getY()));
        return true;
    }

    private double pixelsPerDegree() {
        return Math.pow(2, 20 - zoomLevel);
    }

    private float[] toScreen(MapPoint point) {
        MapPoint.GeoCoordinate c = centerPoint.getMapPointGeoCoord(), p = point.getMapPointGeoCoord();
        double scale = pixelsPerDegree();
        return new float[]{
                (float) (getWidth() / 2.0 + (p.longitude - c.longitude) * scale * Math.cos(Math.toRadians(c.latitude))),
                (float) (getHeight() / 2.0 - (p.latitude - c.latitude) * scale)};
    }

    private MapPoint toMapPoint(float x, float y) {
        MapPoint.GeoCoordinate c = centerPoint.getMapPointGeoCoord();
        double scale = pixelsPerDegree();
        return MapPoint.mapPointWithGeoCoord(c.latitude - (y - getHeight() / 2.0) / scale,
                c.longitude + (x - getWidth() / 2.0) / (scale * Math.cos(Math.toRadians(c.latitude))));
    }
}
