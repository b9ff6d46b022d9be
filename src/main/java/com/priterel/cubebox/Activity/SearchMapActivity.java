/*
 * Shows partner search results as markers on a map centered on the device's stored location, with
 * a bottom panel that shows details for one partner. onCreate runs init to bind views and build
 * the map view, then setMap to center the map, then loads the items from DataManager and adds one
 * unselected marker for each, tagged with its list index. When the intent has "isList" set, the
 * item at "pos" also gets a selected marker and the map centers on it, and its details are shown.
 * Tapping a marker looks up its item by tag, stores the item in DataManager, shows its details and
 * redraws the marker as selected. ImgTask loads the detail image from local external storage off
 * the UI thread.
 */
package com.priterel.cubebox.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.item.PartnerSearchItem;
import com.priterel.cubebox.service.DataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import net.daum.mf.map.api.MapLayout;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

public class SearchMapActivity extends AppCompatActivity implements View.OnClickListener, MapView.OpenAPIKeyAuthenticationResultListener, MapView.MapViewEventListener, MapView.POIItemEventListener {

    LinearLayout ll_back, ll_bottom, ll_btn1, ll_btn2;
    TextView tv_title, tv_point, tv_place, tv_dist;
    ImageView iv_image;

    MapView mapView;

    /**
     * Phone number of the partner now shown, set on the list path and on marker selection; the
     * ll_btn1 dial intent reads it.
     */
    String phone;

    /**
     * Marker tags are indexes into this list, so its order must stay the same while the markers
     * exist.
     */
    ArrayList<PartnerSearchItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchmap);

        // init must come before setMap, because setMap uses the mapView that init creates.
        init();
        setMap();

        items = DataManager.getInstance().getPartnerSearchItems();

        PartnerSearchItem item;

        // Each marker's tag is its index i, which onPOIItemSelected later uses to find the item
        // again.
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            setMarkerPoints(MapPoint.mapPointWithGeoCoord(item.agent_lat, item.agent_lng), item.agent_name, i, false);
        }

        // With "isList" set, "pos" picks the item and defaults to 0; it is read twice, once for
        // the item and once for the marker tag.
        if (getIntent().getBooleanExtra("isList", false)) {
            item = items.get(getIntent().getIntExtra("pos", 0));
            DataManager.getInstance().agent_id = item.agent_id;
            phone = item.agent_htelno;
            // The selected marker is added as well as the unselected one from the loop at the same
            // point, with the same index tag.
            setMarkerPoints(MapPoint.mapPointWithGeoCoord(item.agent_lat, item.agent_lng), item.agent_name, getIntent().getIntExtra("pos", 0), true);
            mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(item.agent_lat, item.agent_lng), false);
            showDetail(item);
        }

    }

    public void init() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_btn1 = (LinearLayout) findViewById(R.id.ll_btn1);
        ll_btn2 = (LinearLayout) findViewById(R.id.ll_btn2);
        ll_back.setOnClickListener(this);
        ll_btn1.setOnClickListener(this);
        ll_btn2.setOnClickListener(this);

        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_image.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_dist = (TextView) findViewById(R.id.tv_dist);

        // The MapView lives inside a MapLayout, and the layout, not the bare view, is added to
        // rl_mapview.
        MapLayout mapLayout = new MapLayout(this);
        mapView = mapLayout.getMapView();
        mapView.setOpenAPIKeyAuthenticationResultListener(this);
        mapView.setMapViewEventListener(this);
        mapView.setMapType(MapView.MapType.Standard);

        ((ViewGroup) findViewById(R.id.rl_mapview)).addView(mapLayout);

    }

    public void showDetail(PartnerSearchItem item) {
        ll_bottom.setVisibility(View.VISIBLE);

        // The image path travels on the view's tag, because ImgTask receives only the view and
        // reads the path from it.
        iv_image.setTag(item.agent_image_path);
        // A new task runs on every call, and the image is set later, when the task completes.
        new ImgTask().execute(iv_image);

        tv_title.setText(item.agent_name);
        tv_place.setText(item.agent_address);
        tv_point.setText(item.agent_point);
        tv_dist.setText(item.agent_distance);

    }

    public void hideDetail() {
        ll_bottom.setVisibility(View.GONE);
    }

    /**
     * Centers the map on DataManager.nowLoc, which must be non-null before this activity starts,
     * and registers the marker tap listener.
     */
    public void setMap() {

        Location location = DataManager.getInstance().nowLoc;

        mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(location.getLatitude(), location.getLongitude()), false);
        mapView.setZoomLevel(7, true);
        mapView.zoomIn(true);
        mapView.zoomOut(true);

        // The POI listener is registered here rather than in init, so marker taps reach
        // onPOIItemSelected only after setMap has run.
        mapView.setPOIItemEventListener(this);

    }

    /**
     * Builds a custom-image marker whose tag idx is its index into items. A selected marker uses
     * emblem_list44_on scaled to 120x120, and an unselected one uses emblem_list42_off scaled to
     * 105x105.
     */
    public void setMarkerPoints(MapPoint mapPoint, String markerName, int idx, boolean isSelected) {
        MapPOIItem marker = new MapPOIItem();
        marker.setItemName(markerName);
        // The callout balloon is off, so a touch only fires the selection callback.
        marker.setShowCalloutBalloonOnTouch(false);
        marker.setTag(idx);
        marker.setMapPoint(mapPoint);
        marker.setMarkerType(MapPOIItem.MarkerType.CustomImage);

        if (isSelected) {
            // The cast requires the drawable resource to be a BitmapDrawable; createScaledBitmap
            // with filter false scales without smoothing.
            marker.setCustomImageBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.emblem_list44_on)).getBitmap(), 120, 120, false));
        } else {
            marker.setCustomImageBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.emblem_list42_off)).getBitmap(), 105, 105, false));
        }
        marker.setCustomImageAutoscale(true);
        // Anchor (0.5, 1.0) sets the image's bottom center on the coordinate, so the icon sits
        // above the point.
        marker.setCustomImageAnchor(0.5f, 1.0f);

        mapView.addPOIItem(marker);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields bound in init.
        if (v == ll_back) {
            finish();
        } else if (v == iv_image) {
            // No extras are passed, so the detail screen depends on the DataManager state set when
            // a partner was chosen.
            startActivity(new Intent(SearchMapActivity.this, PartnerDetailActivity.class));
        } else if (v == ll_btn1) {
            Uri uri = Uri.parse("tel:" + phone);
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        }
    }

    /**
     * Callback required by the authentication listener interface; it has no effect here.
     */
    @Override
    public void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int i, String s) {

    }

    /**
     * The map view event callbacks from here through onMapViewMoveFinished are required by the
     * interface and do nothing.
     */
    @Override
    public void onMapViewInitialized(MapView mapView) {

    }

    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewZoomLevelChanged(MapView mapView, int i) {

    }

    @Override
    public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {

    }


    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem item) {
        // The tag is the list index that setMarkerPoints set, so it indexes items directly.
        int idx = item.getTag();
        PartnerSearchItem selectItem = items.get(idx);
        phone = selectItem.agent_htelno;
        DataManager.getInstance().partnerSearchItem = selectItem;
        // PartnerDetailActivity reads the agent id, as on the list path.
        DataManager.getInstance().agent_id = selectItem.agent_id;
        showDetail(selectItem);

        // The tapped marker is removed and added back at the same point as selected, keeping the
        // same index tag.
        mapView.removePOIItem(item);

        setMarkerPoints(MapPoint.mapPointWithGeoCoord(selectItem.agent_lat, selectItem.agent_lng), selectItem.agent_name, idx, true);
    }

    /**
     * The balloon and drag callbacks do nothing; balloons are turned off on every marker this
     * class creates.
     */
    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {

    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType calloutBalloonButtonType) {

    }

    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint) {

    }

    /**
     * Loads the image for the detail panel. It keeps only the file name from the tag path, decodes
     * that file from a fixed folder on external storage, and crops it to a 200x200 thumbnail. If
     * any step fails, the result is null.
     */
    class ImgTask extends AsyncTask<View, Void, Bitmap> {

        ImageView imv;
        String strPath;
        Bitmap thumbnail;
        int i = 0;

        Bitmap bm;

        @Override
        protected Bitmap doInBackground(View... views) {

            // Only the first view passed to execute is used.
            imv = (ImageView) views[0];

            // A null tag makes the StringTokenizer constructor throw, which the catch below
            // absorbs, so the task returns null.
            strPath = (String) imv.getTag();

            try {
                // only the last path segment is used; the image is read from local storage
                StringTokenizer st = new StringTokenizer(strPath, "\\/");

                String fileName = "";

                // Keeps the last token: for "a/b\c.jpg" the tokens are a, b and c.jpg, so fileName
                // ends as c.jpg.
                while (st.hasMoreTokens()) {
                    fileName = st.nextToken();
                }
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cubebox/cubepatner/" + fileName);
                bm = BitmapFactory.decodeFile(file.getPath());

                // extractThumbnail center-crops and scales the image to exactly 200x200.
                thumbnail = ThumbnailUtils.extractThumbnail(bm, 200, 200);

            } catch (Exception e) {

            }
            // Null when decoding fails or any exception is caught, and the view is then cleared
            // so no earlier partner's image stays.
            return thumbnail;

        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            // This runs on the UI thread, so the ImageView can be updated directly here.
            if (bm != null) {
                imv.setImageBitmap(bm);
            } else {
                imv.setImageDrawable(null);
            }

        }
    }

}
