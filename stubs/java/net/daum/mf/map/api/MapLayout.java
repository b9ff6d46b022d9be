// Stand-in for the Daum map SDK's MapLayout (not on the registries here): a FrameLayout holding one MapView; see README.
package net.daum.mf.map.api;

import android.content.Context;
import android.widget.FrameLayout;

public class MapLayout extends FrameLayout {
    private final MapView mapView;

    public MapLayout(Context context) {
        super(context);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MapView getMapView() {
        return mapView;
    }
}
