// Stand-in for the watermark reader SDK (decodes nothing), written for this project.
package com.talbemex.dms.readers;

public class BaseReader {

    public enum ImageSymbology {
        Image_Talbemex,
        Image_SmartLabel
    }

    public enum ReaderError {
        NONE,
        CAMERA_ERROR,
        LICENSE_ERROR,
        INTERNAL_ERROR
    }

    // one bit per symbology
    public static int buildSymbologyMask(ImageSymbology... symbologies) {
        int mask = 0;
        for (ImageSymbology symbology : symbologies) {
            mask |= 1 << symbology.ordinal();
        }
        return mask;
    }
}
