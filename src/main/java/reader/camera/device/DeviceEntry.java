/*
 * A mutable pair of a device model string and an integer API level.
 */
package reader.camera.device;

public class DeviceEntry {

    public String model;
    public int apiLevel;

    public DeviceEntry(String model, int apiLevel) {
        this.model = model;
        this.apiLevel = apiLevel;
    }
}
