// Stand-in for the Daum map SDK's MapPOIItem (not on the registries here): a marker's name, tag, point and image; see README.
package net.daum.mf.map.api;

import android.graphics.Bitmap;

public class MapPOIItem {
    private String itemName;
    private boolean showCalloutBalloonOnTouch = true;
    private int tag;
    private MapPoint mapPoint;
    private MarkerType markerType;
    private Bitmap customImageBitmap;
    private boolean customImageAutoscale;
    private float customImageAnchorX = 0.5f;
    private float customImageAnchorY = 1.0f;

    /** Only the marker type the app uses. */
    public enum MarkerType {
        CustomImage
    }

    /** Named by the callout listener only; no balloon is drawn here, so no button is reported. */
    public enum CalloutBalloonButtonType {
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setShowCalloutBalloonOnTouch(boolean show) {
        showCalloutBalloonOnTouch = show;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    public void setCustomImageBitmap(Bitmap bitmap) {
        customImageBitmap = bitmap;
    }

    public void setCustomImageAutoscale(boolean autoscale) {
        customImageAutoscale = autoscale;
    }

    /** Fractions of the image's width and height that sit on the map point. */
    public void setCustomImageAnchor(float anchorX, float anchorY) {
        customImageAnchorX = anchorX;
        customImageAnchorY = anchorY;
    }
}
