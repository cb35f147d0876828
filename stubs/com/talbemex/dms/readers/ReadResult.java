// Stand-in for the watermark reader SDK's read result, written for this project.
package com.talbemex.dms.readers;

public class ReadResult {
    public Payload payload;
    public Symbology symbology;
    public ImageFrame imageFrame;

    // a read as the SDK would deliver it, e.g. ("...", "Image Talbemex", frame)
    public ReadResult(String payload, String symbologyName, ImageFrame frame) {
        this.payload = new Payload(payload);
        this.symbology = new Symbology(symbologyName);
        this.imageFrame = frame;
    }

    public Payload getDecodedPayload() {
        return payload;
    }

    public Symbology getSymbology() {
        return symbology;
    }

    public ImageFrame getImageFrame() {
        return imageFrame;
    }
}
