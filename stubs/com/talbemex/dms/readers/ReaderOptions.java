// Stand-in for the watermark reader SDK's reader options, written for this project.
package com.talbemex.dms.readers;

public class ReaderOptions {

    public ReaderOptions() {
    }
}
