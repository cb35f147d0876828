/*
 * Holds a fixed list of device entries, each a model string with an API level; Arrays.asList makes
 * it fixed-size, so add or remove throws UnsupportedOperationException.
 */
package reader.camera.device;

import java.util.Arrays;
import java.util.List;

public class DeviceBlacklist {
    public static final List<DeviceEntry> devices = Arrays.asList(
            new DeviceEntry("Nexus 5", 21),
            new DeviceEntry("F510", -1),
            new DeviceEntry("H950", -1),
            new DeviceEntry("H955", -1),
            new DeviceEntry("H959", -1),
            new DeviceEntry("LS996", -1),
            new DeviceEntry("US995", -1),
            new DeviceEntry("HTC U Play", -1)
    );
}
