// Stand-in for the P2P kernel's byte helper (outside code, not part of this project).
package com.funshion.video.p2p;

public class Utils {
    /** Two lower-case hex digits a byte, e.g. {0x0a, 0xff} gives "0aff". */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
