// Stand-in for the watermark reader SDK's ReaderException, written for this project.
package com.talbemex.dms.readers;

public class ReaderException extends Exception {

    public ReaderException(String message) {
        super(message);
    }
}
