// Stand-in for the Daum map SDK's MapPoint (not on the registries here): a latitude/longitude pair; see README.
package net.daum.mf.map.api;

public class MapPoint {
    private final GeoCoordinate geoCoord;

    /** Degrees, WGS84. */
    public static class GeoCoordinate {
        public final double latitude;
        public final double longitude;

        public GeoCoordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private MapPoint(double latitude, double longitude) {
        geoCoord = new GeoCoordinate(latitude, longitude);
    }

    public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
        return new MapPoint(latitude, longitude);
    }

    public GeoCoordinate getMapPointGeoCoord() {
        return geoCoord;
    }
}
