/*
 * Receives location availability changes and positions with latitude and longitude.
 */
package reader.download.location;

import app.stand.StandPosition;

public interface GpsListener {
    void onAvailabilityChanged(boolean available);
    void onLocation(StandPosition position, float latitude, float longitude);
}
