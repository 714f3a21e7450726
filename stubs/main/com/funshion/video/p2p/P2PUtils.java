// Stand-in for the P2P kernel's hash helper (outside code, not part of this project).
package com.funshion.video.p2p;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class P2PUtils {
    /** The task hash of a URL: its SHA-1 as 40 hex digits. */
    public static String getHashId(String url) {
        try {
            return Utils.toHexString(MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
