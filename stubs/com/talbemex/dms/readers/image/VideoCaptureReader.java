// Stand-in for the watermark reader SDK's camera reader (decodes nothing), written for this project.
package com.talbemex.dms.readers.image;

import android.content.Context;
import android.graphics.Point;

import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.ImageFrame;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.StatusListenerInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoCaptureReader {
    public int symbologyMask;
    public ReaderOptions options;
    public CaptureFormat format;
    // set by the app
    public Context mContext;
    public List<StatusListenerInterface> statusListeners = new ArrayList<>();
    public ImageFrame currentFrame;

    public VideoCaptureReader(int symbologyMask, ReaderOptions options, CaptureFormat format) throws ReaderException {
        this.symbologyMask = symbologyMask;
        this.options = options;
        this.format = format;
    }

    public void addStatusListener(StatusListenerInterface listener) {
        statusListeners.add(listener);
    }

    public abstract void onRead(List<ReadResult> results);

    public abstract void onError(BaseReader.ReaderError error);

    // a camera frame from the app; watermark decoding is not rebuilt, so the frame is only kept
    public void processFrame(byte[] data, int width, int height) {
        currentFrame = new ImageFrame(data, new Point(width, height));
    }
}
