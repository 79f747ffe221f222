package v2;

import com.lt.plugin.IPluginModel;

/**
 * A fix as AmapLoc answers it, written as JSON by field name.
 */
public class LocationResult implements IPluginModel {
    /** False when location services are off. */
    public boolean success;
    public double latitude;
    public double longitude;
    /** Metres. */
    public float accuracy;
    public double altitude;
    public float speed;
    public float bearing;
    public String buildingId;
    public String floor;
    public String address;
    public String street;
    public String streetNumber;
    public String district;
    public String city;
    public String province;
    public String country;
    public String cityCode;
    public String adCode;
    public String poiName;
    public String aoiName;
    public String locationDetail;
    public int locationType;
    /** GPS_ACCURACY_GOOD, GPS_ACCURACY_BAD or GPS_ACCURACY_UNKNOWN. */
    public String gpsAccuracyStatus;
}
