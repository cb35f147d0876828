// Stand-in for the watermark reader SDK's status listener, written for this project.
package com.talbemex.dms.readers;

public interface StatusListenerInterface {

    void onImageOperationComplete(DataDictionary dd);

    void onAudioOperationComplete(DataDictionary dd);
}
