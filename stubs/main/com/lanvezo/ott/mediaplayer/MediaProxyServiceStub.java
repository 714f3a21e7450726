// Stand-in for the player library's media proxy service (outside code, not part of this project):
// it keeps the bit rate that the proxy is to ask for.
package com.lanvezo.ott.mediaplayer;

public class MediaProxyServiceStub {
    private static int sBitRate;

    public static void setBitRate(int bitRate) {
        sBitRate = bitRate;
    }
}
