// Stand-in for the watermark reader SDK's camera frame, written for this project.
package com.talbemex.dms.readers;

import android.graphics.Point;

public class ImageFrame {
    public byte[] imageBuffer;
    public Point dimensions;

    public ImageFrame(byte[] imageBuffer, Point dimensions) {
        this.imageBuffer = imageBuffer;
        this.dimensions = dimensions;
    }

    public byte[] getImageBuffer() {
        return imageBuffer;
    }

    public Point getImageDimensions() {
        return dimensions;
    }
}
