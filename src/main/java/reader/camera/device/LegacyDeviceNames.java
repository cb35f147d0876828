/*
 * Keeps a mutable list of model name strings, filled once by the static initializer when the class
 * loads.
 */
package reader.camera.device;

import java.util.LinkedList;
import java.util.List;

public class LegacyDeviceNames {

    public static final List<String> modelNames =
            new LinkedList<>();

    static {
        modelNames.add("Nexus One");
        modelNames.add("Da Google Phone");
        modelNames.add("Acer Liquid");
        modelNames.add("HTC HD2");
        modelNames.add("ADR6300");
        modelNames.add("SPH-P100");
        // The first name is added again here and on the next line, so the list holds it three
        // times among nine entries.
        modelNames.add("Nexus One");
        modelNames.add("Nexus One");
        modelNames.add("Ally");
    }

}
