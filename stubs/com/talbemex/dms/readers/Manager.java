// Stand-in for the watermark reader SDK's Manager, written for this project.
package com.talbemex.dms.readers;

public class Manager {

    public static String getDescriptionForErrorCode(BaseReader.ReaderError error) {
        if (error == null) {
            return "Unknown error";
        }
        switch (error) {
            case NONE:
                return "No error";
            case CAMERA_ERROR:
                return "The camera could not be used";
            case LICENSE_ERROR:
                return "The reader license is not valid";
            case INTERNAL_ERROR:
                return "Internal reader error";
            default:
                return "Unknown error";
        }
    }
}
