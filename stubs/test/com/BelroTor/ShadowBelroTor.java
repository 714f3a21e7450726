// Stand-in for the native renderer libBlueDoveMediaRender (outside code, not rebuilt here): a
// Robolectric shadow of BelroTor's native methods, registered in robolectric.properties. It hands
// out manager and texture ids, keeps the current manager id, and counts and logs each RenderScene;
// it draws nothing.
package com.BelroTor;

import android.content.res.AssetManager;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BelroTor.class)
public class ShadowBelroTor {
    private static final String TAG = "BlueDoveMediaRender";
    private static int sLastManagerId, sLastTextureId, sCurrentManagerId;
    /** RenderScene calls so far, in this JVM. */
    public static int sRenderCount;

    @Implementation
    protected int InitNDK(Object objCtrl) {
        return ++sLastManagerId;
    }

    @Implementation
    protected void SetAssetManager(AssetManager assetManager) {
    }

    @Implementation
    protected int InitApplication() {
        Log.i(TAG, "InitApplication manager=" + sCurrentManagerId);
        return 0;
    }

    @Implementation
    protected void QuitApplication() {
        Log.i(TAG, "QuitApplication manager=" + sCurrentManagerId);
    }

    @Implementation
    protected int InitExtTexture() {
        return ++sLastTextureId;
    }

    @Implementation
    protected void SetUnityTextureID(int iTextureID) {
        Log.i(TAG, "SetUnityTextureID manager=" + sCurrentManagerId + " texture=" + iTextureID);
    }

    @Implementation
    protected void SetWindowSize(int iWidth, int iHeight, int iTextureID, boolean bRockchip) {
        Log.i(TAG, "SetWindowSize manager=" + sCurrentManagerId + " " + iWidth + "x" + iHeight + " texture=" + iTextureID);
    }

    @Implementation
    protected void RenderScene(float[] mMat, int iSurfaceTextureID, int textureOfUnityPlayer) {
        sRenderCount++;
        Log.i(TAG, "RenderScene #" + sRenderCount + " manager=" + sCurrentManagerId + " surfaceTexture=" + iSurfaceTextureID + " unityTexture=" + textureOfUnityPlayer);
    }

    @Implementation
    protected void SetManagerID(int iID) {
        sCurrentManagerId = iID;
    }

    @Implementation
    protected int GetManagerID() {
        return sCurrentManagerId;
    }
}
