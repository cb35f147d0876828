// Stand-in for the watermark reader SDK's decoded payload, written for this project.
package com.talbemex.dms.readers;

public class Payload {
    public String payloadString;

    public Payload(String payloadString) {
        this.payloadString = payloadString;
    }

    public String getPayloadString() {
        return payloadString;
    }
}
