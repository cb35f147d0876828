// Stand-in for the watermark reader SDK's capture format, written for this project.
package com.talbemex.dms.readers.image;

public enum CaptureFormat {
    YUV420
}
