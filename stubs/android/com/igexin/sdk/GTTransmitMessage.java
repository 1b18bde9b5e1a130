// Stand-in for the GeTui SDK's GTTransmitMessage: a pass-through message carrying the raw payload bytes.
package com.igexin.sdk;

public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
