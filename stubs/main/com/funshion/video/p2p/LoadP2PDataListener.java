// Stand-in for the P2P kernel's preload listener (outside code, not part of this project).
package com.funshion.video.p2p;

public interface LoadP2PDataListener {
    void LoadP2PDataSuccess(String privateFspUrl, String hashId, String localPlayUrl);

    void LoadP2PDataFail(String failReason, String hashId, String originPlayUrl);
}
