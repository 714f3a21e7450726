// Stand-in for the P2P player core's player choice (outside code, not part of this project).
// Player type 0 takes the system player for everything, 1 takes this player for everything, and any
// other type (3, the default) takes it for network streams and the system player for local files.
package com.funshion.player.core;

public class FSMediaPlayer {
    private static int sPlayerType = 3;

    public static void setPlayerType(int playerType) {
        sPlayerType = playerType;
    }

    public static boolean useFsPlayer(String url) {
        return sPlayerType == 1 || sPlayerType != 0 && url.contains("://") && !url.startsWith("file://");
    }
}
