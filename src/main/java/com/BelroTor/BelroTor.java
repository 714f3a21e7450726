/*
 * Plays a network video through a media player whose output Surface feeds a SurfaceTexture on an
 * external GL texture, and has native code draw each frame into a texture supplied by the host. A
 * caller registers an instance with InitNative, attaches the host activity with SetUnityActivity,
 * sets a URL with NDK_SetFileName and calls Load; Play, Pause and seeks then drive the player, and
 * the host polls UpdateVideoTexture on its GL thread. Player callbacks arrive in
 * onBesTVMediaPlayerEvent, which turns status codes into the MEDIAPLAYER_STATE value, duration,
 * position, size and error fields that the getters return and the report helpers record. Static
 * methods for preloading, cache control and network changes share one current P2P hash and one
 * network state across all instances. Native calls such as RenderScene and QuitApplication are
 * preceded by SetManagerID so the native side acts on this instance's manager.
 */
package com.BelroTor;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.lanvezo.ott.mediaplayer.BesTVMediaPlayer;
import com.lanvezo.ott.mediaplayer.IBesTVMPEventListener;
import com.lanvezo.ott.mediaplayer.MediaProxyServiceStub;
import com.lanvezo.ott.mediaplayer.PlayReport;
import com.lanvezo.vr.player.entity.ReportAssistant;
import com.lanvezo.vr.utils.Global;
import com.lanvezo.vr.utils.TokenUtil;
import com.lanvezo.vr.utils.report.ReportHelper;
import com.lanvezo.vr.utils.report.ReportUtil;
import com.funshion.player.core.FSMediaPlayer;
import com.funshion.video.p2p.LoadP2PDataListener;
import com.funshion.video.p2p.LogUtil;
import com.funshion.video.p2p.P2PUtils;
import com.funshion.video.p2p.client.NetChangeBroadCast;
import com.funshion.video.p2p.client.P2pHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The frame callback only raises m_bUpdate, and the GL work happens later in UpdateVideoTexture on
 * the caller's GL thread.
 */
public class BelroTor implements IBesTVMPEventListener, SurfaceTexture.OnFrameAvailableListener
{
    private static final String TAG="BelroTor";

    // Plugin
    private Activity                 m_UnityActivity    = null;
    private BesTVMediaPlayer         m_MediaPlayer      = null;
    private int                      m_iUnityTextureID  = -1;
    /**
     * -1 means no external texture exists; Load creates one through InitExtTexture, and UnLoad and
     * Destroy delete it and reset the field to -1.
     */
    private int                      m_iSurfaceTextureID= -1;
    private SurfaceTexture           m_SurfaceTexture   = null;
    private Surface                  m_Surface          = null;
    /**
     * Buffering percentage taken from status 11; each successful Load resets it to 0.
     */
    private int                      m_iCurrentSeekPercent=0;
    /**
     * Start position that Load reports to the report assistant.
     */
    private int                      mSeekPosition  = 0;

    // Native
    public int                m_iNativeMgrID;
    private String            mFileName;
    private int               m_iErrorCode;
    private int               m_iErrorCodeExtra;
    /**
     * Passed to the native SetWindowSize; stays true until SetRockchip changes it.
     */
    private boolean           m_bRockchip = true;
    private boolean           m_bSplitOBB = false;
    private String            m_strOBBName;
    private int               mVideoWidth = 0;
    private int               mVideoHeight = 0;
    private int               mDuration = 0;
    private int               mCurrentTime = 0;
    private boolean           mIsLive = false;
    /**
     * Handed to FSMediaPlayer.setPlayerType at the start of each Load.
     */
    private int               mPlayType = 3;


    /**
     * Set by onFrameAvailable and cleared only at the start of Load, so once the first frame
     * arrives, UpdateVideoTexture runs on every call until the next Load.
     */
    public boolean            m_bUpdate    = false;
    /**
     * Registry of instances: InitNative adds to it, Destroy removes from it, and GetObject
     * searches it.
     */
    public static ArrayList<BelroTor> m_objCtrl = new ArrayList<BelroTor>(); //允许多个条目模式
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    /**
     * Read through GetStatus. Load, Reset, SetNotReady and player events write it.
     */
    MEDIAPLAYER_STATE mCurrentState = MEDIAPLAYER_STATE.NOT_READY;


    static{
        // Runs when the class loads, so every native method below is bound before it can be
        // called; if the library is missing, loading the class fails.
        System.loadLibrary("BlueDoveMediaRender");
    }

    /**
     * GetStatus returns GetValue, so callers see these fixed integers rather than the enum
     * ordinal.
     */
    public enum MEDIAPLAYER_STATE{
        NOT_READY(0),
        READY(1),
        END(2),
        PLAYING(3),
        PAUSED(4),
        STOPPED(5),
        ERROR(6),
        BUFFERING(7);

        private int iValue;
        MEDIAPLAYER_STATE(int iValue){
            this.iValue = iValue;
        }

        public int GetValue(){
            return this.iValue;
        }
    }


    /**
     * Linear search by native manager ID. It returns null when no registered instance matches, for
     * example after Destroy has removed it.
     */
    public static BelroTor GetObject(int iID)
    {
        for(int i=0; i<m_objCtrl.size(); i++)
        {
            if(m_objCtrl.get(i).m_iNativeMgrID==iID)
            {
                return m_objCtrl.get(i);
            }
        }

        return null;
    }

    // 初始化函数
    public native int InitNDK(Object objCtrl);
    public native void SetAssetManager(AssetManager assetManager);
    public native int  InitApplication();
    public native void QuitApplication();
    public native int  InitExtTexture();
    public native void SetUnityTextureID(int iTextureID);
    public native void SetWindowSize(int iWidth, int iHeight, int iTextureID,boolean bRockchip);
    public native void RenderScene(float[] mMat, int iSurfaceTextureID, int textureOfUnityPlayer);
    public native void SetManagerID(int iID);
    public native int  GetManagerID();    // 获取ID

    private ReportHelper mReportHelper;
    private ReportAssistant mReportAssistant;
    /**
     * Builds fresh report helpers for each Load and clears the first-buffer and play-time report
     * flags. It reads m_UnityActivity, so SetUnityActivity must have run first.
     */
    private void initReportData(){
        mReportHelper = ReportUtil.initFbufferAndPlaytmReport();
        mReportHelper.setApplicationContext(m_UnityActivity.getApplicationContext());
        mReportAssistant = mReportHelper.getmReportAssistant();
        ReportUtil.setFristBufferReport(false);
        ReportUtil.setPlayTimeReport(false);
    }

    /**
     * Deletes the external texture, tells the native manager to quit and unregisters the instance.
     * The player, Surface and SurfaceTexture are released by UnLoad, not here.
     */
    public void Destroy()
    {
        // 销毁纹理
        if(m_iSurfaceTextureID != -1)
        {
            int[] iArray = new int[1];
            iArray[0] = m_iSurfaceTextureID;
            GLES20.glDeleteTextures(1, iArray, 0);
            m_iSurfaceTextureID = -1;
        }
        // Selects this manager so QuitApplication tears down the right native instance.
        SetManagerID(m_iNativeMgrID);
        QuitApplication();
        m_objCtrl.remove(this);
    }

    /**
     * Stops and releases the player, then releases the Surface, the SurfaceTexture and the GL
     * texture. When no player exists, the whole block is skipped, including the texture deletion.
     */
    public void UnLoad()
    {
        Log.e(TAG, "enter UnLoad()");
        if (m_MediaPlayer != null)
        {
            // Security and state errors from stop or release are logged so the rest of the cleanup
            // still runs.
            try {
                m_MediaPlayer.stop();
                m_MediaPlayer.release();
            } catch (SecurityException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            }
            m_MediaPlayer = null;
            mCurrentState = MEDIAPLAYER_STATE.NOT_READY;
            mDuration = 0;
            mCurrentTime = 0;

            if(m_Surface != null)
            {
                m_Surface.release();
                m_Surface = null;
            }

            if(m_SurfaceTexture != null)
            {
                m_SurfaceTexture.release();
                m_SurfaceTexture = null;
            }

            // 销毁纹理
            if(m_iSurfaceTextureID != -1)
            {
                int[] iArray = new int[1];
                iArray[0] = m_iSurfaceTextureID;
                // glDeleteTextures acts on the current GL context, so this has to be called on the
                // thread that owns that context.
                GLES20.glDeleteTextures(1, iArray, 0);
                m_iSurfaceTextureID = -1;
            }
        }
        Log.e(TAG, "leave UnLoad()");
    }

    /**
     * Tears down the previous session, starts play reporting, creates a player, gives it the URL
     * and wires a new SurfaceTexture on the external texture as its output Surface. It returns
     * false when the name has no scheme separator, and also when setting the URL throws; in that
     * case the state becomes ERROR. InitExtTexture may create a GL texture here, so Load needs the
     * GL thread.
     */
    public boolean Load() throws SecurityException, IllegalStateException, IOException
    {
        long timeBegin=System.currentTimeMillis();
        Log.e(TAG, "enter Load()," + mFileName);

        // After UnLoad m_MediaPlayer is null, so the block below builds a new player on every
        // Load.
        UnLoad();

        initReportData();
        mReportAssistant.setStartPostion(mSeekPosition);
        FSMediaPlayer.setPlayerType(mPlayType);
        String playerType =  FSMediaPlayer.useFsPlayer(mFileName) ? "1": "0";
        mReportAssistant.setPlayerType(playerType);
        // Builds the report key by cutting the query and appending the bit rate divided by 1000.
        // For example, a/v.m3u8?t=1 with mBitRate 1300000 gives a/v.m3u8?_BitRate=1300. Because
        // the test is pos > 0, a '?' at index 0 leaves the name whole.
        int pos = mFileName.indexOf("?");
        String hashUrl = (pos > 0) ?  mFileName.substring(0, pos) : mFileName;
        hashUrl = hashUrl+"?_BitRate="+(mBitRate/1000 ) ;
        PlayReport.getInstance(Global.getContext()).startPlayWithPos(mSeekPosition, hashUrl,playerType,"127.0.0.1");
        mReportHelper.getmFirstBufferReportInfo().setUserFbufferDelay(System.currentTimeMillis());

        mCurrentState = MEDIAPLAYER_STATE.NOT_READY;
        if(m_MediaPlayer == null) {
            m_MediaPlayer = new BesTVMediaPlayer(m_UnityActivity.getApplicationContext(), this);
            m_MediaPlayer.setProxyType(mProxyType);
        }
        MediaProxyServiceStub.setBitRate(mBitRate);
        m_bUpdate = false;
        // Stopping and closing before the new URL is set keeps any earlier session from running
        // alongside the new one.
        m_MediaPlayer.stop();
        m_MediaPlayer.close();

        // Only names containing a scheme separator are played; anything else goes to the failure
        // branch.
        if(mFileName.contains("://")){
            // Create new MediaPlayer loading a video
            try {
                // Headers are rebuilt on each Load. A CDN token is added only for live streams and
                // only when the fetch returned a non-empty one.
                headers= new HashMap<>();
                if(mIsLive){
                    String token = TokenUtil.fetchCDNToken();
                    if (!TextUtils.isEmpty(token)) {
                        headers.put("CDNToken", token);
                    }
                }
                Log.e(TAG, "Load file=" + mFileName);
                m_MediaPlayer.setPlayUrl(mFileName, headers, mIsLive);
                // mHash is static, so this replaces the hash that NetManage, Stop and
                // getDownloadSpeed use for every instance.
                mHash = P2PUtils.getHashId(mFileName);
                // On a mobile network with mobile use disabled, the P2P task for this URL is
                // stopped, as NetManage does.
                if(mNetType==NET_TYPE_MOBILE && mEnableMobile==false) {
                    // The task is stopped right after the URL is set, so nothing downloads while
                    // mobile data is disallowed; NetManage restarts it when the network allows.
                    P2pHelper.getInstance(Global.getContext()).stopTask(mHash);
                }
                mReportAssistant.setInfoHashId(ReportUtil.getReportID(mFileName));
                Log.e(TAG, "Load: setDataSource ok");
            } catch (Exception e1) {
                Log.e(TAG, "Error m_MediaPlayer.setDataSource() : " + mFileName);
                e1.printStackTrace();
                mCurrentState = MEDIAPLAYER_STATE.ERROR;
                return false;
            }

            // 初始化扩展纹理
            if(m_iSurfaceTextureID == -1) {
                // The external texture is reused across Loads unless UnLoad or Destroy deleted it.
                m_iSurfaceTextureID = InitExtTexture();
            }

            // The player decodes into m_Surface, the frames land in this SurfaceTexture, and its
            // callback sets m_bUpdate.
            m_SurfaceTexture = new SurfaceTexture(m_iSurfaceTextureID);
            m_SurfaceTexture.setOnFrameAvailableListener(this);
            m_Surface        = new Surface(m_SurfaceTexture);
            m_MediaPlayer.setSurface(m_Surface);

            mCurrentState = MEDIAPLAYER_STATE.READY;
            SetManagerID(m_iNativeMgrID);
            m_iCurrentSeekPercent = 0;
            long usedTime= System.currentTimeMillis()-timeBegin;
            Log.e(TAG, "leave Load ,cost="+usedTime);
            return true;
        }
        else
        {
            Log.e(TAG, "Load_failed,fileName="+mFileName);
            return false;
        }
    }

    // SurfaceTexture.OnFrameAvailableListener Method
    @Override
    synchronized public void onFrameAvailable(SurfaceTexture surface)
    {
        // The callback may come on a thread other than the GL thread, so it only sets the flag;
        // updateTexImage runs later in UpdateVideoTexture.
        m_bUpdate = true; //视频图像就绪
    }

    /**
     * Called on the GL thread. It latches the newest frame into the external texture and has
     * native code render it into the host texture with the frame's transform. It draws only in
     * PLAYING or PAUSED, so frames that arrive while READY or BUFFERING are not drawn.
     */
    public void UpdateVideoTexture()
    {
        if (m_bUpdate == false) return;

        if ((m_MediaPlayer != null) && ((mCurrentState == MEDIAPLAYER_STATE.PLAYING) ||(mCurrentState == MEDIAPLAYER_STATE.PAUSED)))
        {
            if(mFileName.contains("rtmp")){
                Log.e(TAG, "UpdateVideoTexture 2,"+m_bUpdate);
            }
            SetManagerID(m_iNativeMgrID);
            boolean[] abValue = new boolean[1];
            // Saves the depth-test state so the host's GL state is restored after the video is
            // drawn with depth testing off.
            GLES20.glGetBooleanv(GLES20.GL_DEPTH_TEST, abValue, 0);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // Needs a current GL context and the SurfaceTexture created by Load.
            m_SurfaceTexture.updateTexImage();

            // Receives the 4x4 texture-coordinate transform that SurfaceTexture gives for the
            // latched frame.
            float[] mMat = new float[16];
            m_SurfaceTexture.getTransformMatrix(mMat);

            RenderScene(mMat, m_iSurfaceTextureID, m_iUnityTextureID);

            if (abValue[0])
            {
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            }

            abValue = null;
        }
    }

    public void SetRockchip(boolean bValue)
    {
        Log.e(TAG, "enter SetRockchip(" + bValue + ")");
        m_bRockchip = bValue;
    }

    public void SetLooping(boolean bLoop)
    {
        Log.e(TAG, "enter SetLooping(" + bLoop + ")");
        if (m_MediaPlayer != null)
            m_MediaPlayer.setLooping(bLoop);
    }

    public void SetVolume(float fVolume)
    {
        // Caps the value at 15 and truncates it to an int before setting the music stream: 20.7
        // gives 15 and 7.9 gives 7. Negative values are not clamped.
        mAPKVolume = fVolume > 15.0f ? 15 : (int)fVolume;
        if(mAudioManager != null)
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAPKVolume, 0);
        // Player gain goes to 1.0 on both channels, so the stream volume alone sets the level.
        setVolumeMP(1.0f, 1.0f);
        Log.e(TAG, "enter SetVolume(" + mAPKVolume +"/"+ fVolume +")");
    }

    public void SetSeekPosition(int iSeek)
    {
        Log.e(TAG, "enter SetSeekPosition(" + iSeek + ")");

        try {
            // mSeekPos feeds the m3u8 check in status 3. The 10000 ms window stops stalls from
            // being counted as stuck right after a seek.
            mSeekPos = iSeek;
            mSeekGraceEnd = System.currentTimeMillis() + 10000;
            m_MediaPlayer.setSeekMSTimeEx(iSeek);
        } catch (Exception e1) {
            // Any exception, including one from a null player, is only logged.
            e1.printStackTrace();
        }

        Log.e(TAG, "leave SetSeekPosition()");
    }

    public int GetSeekPosition(){
        // This is the last position reported by a status-3 event, not the requested seek target.
        return mCurrentTime;
    }

    public int GetCurrentSeekPercent(){
        return m_iCurrentSeekPercent;
    }

    public void Play(int iSeek)
    {
        Log.e(TAG, "enter Play(" + iSeek + ")");
        if (m_MediaPlayer != null)
        {
            // The bookmark sets where playback starts before play begins.
            m_MediaPlayer.setBookMark(iSeek);
            m_MediaPlayer.play();
        }
    }

    public void Reset()
    {
        Log.e(TAG, "enter Reset()");
        // The player is stopped and closed but kept, along with the textures, so a later Load can
        // reuse it.
        mCurrentState = MEDIAPLAYER_STATE.NOT_READY;
        if (m_MediaPlayer != null)
        {
            m_MediaPlayer.stop();
            m_MediaPlayer.close();
        }
        Log.e(TAG, "leave Reset()");
    }

    public void Stop()
    {
        Log.e(TAG, "enter Stop()");
        if (m_MediaPlayer != null)
            m_MediaPlayer.stop();
        // An empty hash fails NetManage's length check of 40, so network changes no longer start
        // or stop a task for it.
        mHash = "";
        Log.e(TAG, "leave Stop()");
    }

    public void RePlay()
    {
        Log.e(TAG, "enter RePlay()");
        if (m_MediaPlayer != null)
            m_MediaPlayer.unpause();
    }

    public void Pause()
    {
        Log.e(TAG, "enter Pause()");
        if (m_MediaPlayer != null)
            m_MediaPlayer.pause();
    }

    public int GetVideoWidth()
    {
        return    mVideoWidth;
    }

    public int GetVideoHeight()
    {
        return   mVideoHeight;
    }

    public boolean IsUpdateFrame()
    {
        if (m_bUpdate==true)return true;
        return false;
    }

    public void SetUnityTexture(int iTextureID)
    {
        Log.e(TAG, "enter SetUnityTexture,"+iTextureID+"/"+m_iUnityTextureID);
        // Stores the host texture for RenderScene and SetWindowSize and pushes it to this
        // manager's native side.
        m_iUnityTextureID = iTextureID;
        SetManagerID(m_iNativeMgrID);
        // Passing an int resolves to the native int overload, not the Object version below.
        SetUnityTextureID(m_iUnityTextureID);
    }

    public void SetUnityTextureID(Object texturePtr)
    {
        // Only logs; the native int overload does the real work.
        Log.e(TAG, "enter SetUnityTextureID(" + texturePtr + ")");
    }

    public void SetSplitOBB(boolean bValue, String strOBBName)
    {
        Log.e(TAG, "enter SetSplitOBB(" + bValue + "," + strOBBName + ")");
        m_bSplitOBB  = bValue;
        m_strOBBName = strOBBName;
    }

    public int GetDuration()
    {
        return mDuration;
    }

    public int InitNative(BelroTor objCtrl)
    {
        Log.e(TAG, "InitNative(" + objCtrl + ")");
        // The returned ID is used by GetObject and by every SetManagerID call, so this must run
        // before any other call that touches native state.
        m_iNativeMgrID = InitNDK(objCtrl);

        m_objCtrl.add(this);

        return m_iNativeMgrID;
    }

    // 初始化
    public void SetUnityActivity(Activity unityActivity)
    {
        // Stores the activity, gives native code the asset manager, records the music volume as
        // both working and original level, creates a player if none exists and starts the
        // network-change receiver. Load and the report helpers depend on the activity stored here.
        Log.e(TAG, "SetUnityActivity(" + unityActivity + ")");

        SetManagerID(m_iNativeMgrID);
        m_UnityActivity = unityActivity;
        SetAssetManager(m_UnityActivity.getAssets());

        mAudioManager = (AudioManager) m_UnityActivity.getSystemService(Context.AUDIO_SERVICE);
        // mAPKVolume is static, so the last instance to attach sets it for all instances.
        mAPKVolume = myOriginVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if(m_MediaPlayer == null) {
            m_MediaPlayer = new BesTVMediaPlayer(unityActivity.getApplicationContext(), this);
            m_MediaPlayer.setProxyType(mProxyType);
        }
        NetChangeBroadCast.getInstance().init(unityActivity);
    }

    public void NDK_SetFileName(String strFileName , boolean isLive , int playType)
    {
        Log.e(TAG, "NDK_SetFileName=" + strFileName);
        // Load reads mFileName without a null check, so this must run before Load.
        mFileName = strFileName;
        mIsLive = isLive;
        mPlayType = playType;
    }

    public void InitJniManager()
    {
        SetManagerID(m_iNativeMgrID);
        InitApplication();
    }

    public int GetStatus()
    {
        return mCurrentState.GetValue();
    }

    public void SetNotReady()
    {
        mCurrentState = MEDIAPLAYER_STATE.NOT_READY;
    }

    public void SetWindowSize()
    {
        SetManagerID(m_iNativeMgrID);
        // Uses the size from the last status-10 event, which is 0x0 until one arrives.
        SetWindowSize(GetVideoWidth(), GetVideoHeight(), m_iUnityTextureID, m_bRockchip);
    }

    public int GetError()
    {
        return this.m_iErrorCode;
    }

    public int GetErrorExtra()
    {
        return this.m_iErrorCodeExtra;
    }

    /**
     * Handles only events whose second parameter is 6 and switches on the status in param3. For
     * status 3, param4 and param5 hold duration and position; for status 10 they hold width and
     * height; status 11 uses param4 as a percentage; status 9 reads the code from param5 and the
     * extra from param7.
     */
    public void onBesTVMediaPlayerEvent(IBesTVMPEventListener.BesTVMediaPlayerEvent event) {
        // player status event
        if(event.getParam2()== 6) {
            if (event.getParam3() != 3) {
                Log.e(TAG, "onBesTVMediaPlayerEvent, status=" + event.getParam3());
            }
            switch (event.getParam3()) {
                case 0: // not ready
                    mCurrentState = MEDIAPLAYER_STATE.NOT_READY;
                    break;
                case 2: // buffering
                    // Buffering only downgrades PLAYING, so a buffering notice during READY or
                    // PAUSED leaves the state alone.
                    if (mCurrentState == MEDIAPLAYER_STATE.PLAYING) {
                        mCurrentState = MEDIAPLAYER_STATE.BUFFERING;
                    }
                    break;
                case 3: // playing, progress update
                    MEDIAPLAYER_STATE seekState = MEDIAPLAYER_STATE.PLAYING;
                    // For m3u8 streams, progress at or before the last seek target still counts as
                    // buffering. mSeekPos starts at -1, so this stays off until a seek.
                    if (mFileName.contains(".m3u8") && event.getParam5() <= mSeekPos) {
                        seekState = MEDIAPLAYER_STATE.BUFFERING;
                    }
                    // The first progress after a non-playing state records watch start and
                    // first-buffer success.
                    if (mCurrentState != MEDIAPLAYER_STATE.PLAYING && mCurrentState != MEDIAPLAYER_STATE.BUFFERING) {
                        mReportHelper.getmPlayTimeReportInfo().setRealWatchTime(System.currentTimeMillis());
                        mReportAssistant.setFirstBufferTime(System.currentTimeMillis());
                        mReportHelper.getmFirstBufferReportInfo().setBufferOk("0");
                        PlayReport.getInstance(Global.getContext()).playEndBufferOK("");
                        mCurrentState = seekState;
                        Log.e(TAG, "onBesTVMediaPlayerEvent, BESTV_PLAYER_PLAYING=" + mCurrentTime + "/" + mDuration);
                    }

                    // position did not advance: treat as stuck
                    if (mCurrentTime > 5000 && event.getParam5() < mCurrentTime + 200 && !mFileName.contains("rtmp")) {
                        // Reached when the previous position is past 5000, the URL has no rtmp,
                        // and the new position is less than 200 beyond it: after 8000, 8150 is a
                        // stall but 8300 is not. Outside the seek window, each stall adds 400 to
                        // the stuck total.
                        if (System.currentTimeMillis() > mSeekGraceEnd) {
                            if (mCurrentState == MEDIAPLAYER_STATE.PLAYING) {
                                // A stall is counted only when it interrupts PLAYING, so repeated
                                // stalls while BUFFERING add time but not count.
                                mReportAssistant.stuckNum++;
                            }
                            mReportAssistant.totalStuckTime = mReportAssistant.totalStuckTime + 400;
                        }
                        // A stall forces BUFFERING even inside the seek window.
                        mCurrentState = MEDIAPLAYER_STATE.BUFFERING;
                    } else {
                        mCurrentState = seekState;
                    }
                    // Duration and position are updated after the stall check, because that check
                    // compares against the previous position.
                    mDuration = event.getParam4();
                    mCurrentTime = event.getParam5();

                    setVolumeMP(1.0f,1.0f);
                    break;

                case 4: // paused
                    mCurrentState = MEDIAPLAYER_STATE.PAUSED;
                    recordInfoToKernel("player_paused");
                    break;

                case 9: // error
                    mCurrentState = MEDIAPLAYER_STATE.ERROR;
                    // The codes are kept for GetError and GetErrorExtra, and the play report is
                    // closed with reason 4.
                    m_iErrorCode = event.getParam5();
                    m_iErrorCodeExtra = event.getParam7();
                    Log.i(TAG, "errorcode=" + event.getParam5() + ", what=" + event.getParam6() + ", extra=" + event.getParam7());
                    mReportHelper.getmFirstBufferReportInfo().setBufferOk("-100");
                    PlayReport.getInstance(Global.getContext()).playStop(mCurrentTime, 4);
                    break;

                case 5: // stopped
                    Log.e(TAG, "onBesTVMediaPlayerEvent, BESTV_PLAYER_STOPPED, state=" + mCurrentState + ", pos=" + mCurrentTime);
                    // A stop while playing or buffering is reported as a normal stop at the
                    // current position. A stop from READY is reported as a failed first buffer at
                    // position 0.
                    if (mCurrentState == MEDIAPLAYER_STATE.PLAYING || mCurrentState == MEDIAPLAYER_STATE.BUFFERING) {
                        PlayReport.getInstance(Global.getContext()).playStop(mCurrentTime, 1);
                    } else if (mCurrentState == MEDIAPLAYER_STATE.READY) {
                        mReportHelper.getmFirstBufferReportInfo().setBufferOk("-100");
                        PlayReport.getInstance(Global.getContext()).playStop(0.0f, 4);
                    }
                    mCurrentState = MEDIAPLAYER_STATE.STOPPED;
                    break;

                case 6: // completed
                    mCurrentState = MEDIAPLAYER_STATE.END;
                    // Completion closes the play report with reason 0 at the last known position.
                    PlayReport.getInstance(Global.getContext()).playStop(mCurrentTime, 0);
                    break;

                case 11: // buffering percent
                    m_iCurrentSeekPercent = event.getParam4();
                    break;

                case 10: // video size
                    mVideoWidth = event.getParam4();
                    mVideoHeight = event.getParam5();
                    if(FSMediaPlayer.useFsPlayer(mFileName)) {
                        // Sets the buffer size only on the FSMediaPlayer path; m_SurfaceTexture
                        // must already exist from Load.
                        m_SurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
                    }
                    Log.e(TAG, "video,"+mVideoWidth+"/"+mVideoHeight);
                    break;
                default:
                    break;
            }
        }

        Log.e(TAG, "mCurrentState="+mCurrentState+","+mCurrentTime+"/"+mDuration);
    }

    public void recordInfoToKernel(String strReportType)
    {
        // A null report type is ignored. The call needs m_UnityActivity to be set.
        if(strReportType==null){
            return;
        }
        P2pHelper.getInstance(m_UnityActivity.getApplicationContext()).reportNetRequestToKernel(strReportType);
    }

    public String getDownloadSpeed(){
        // Queries the task for the static mHash, which belongs to whichever URL was loaded or
        // preloaded last.
        return P2pHelper.getInstance(m_UnityActivity.getApplicationContext()).getTaskInfo(mHash, "downloadSpeed");
    }

    int totalVolume = 0;
    public void setVolumeMP(float leftVolume, float rightVolume){
        if(m_MediaPlayer != null){
            m_MediaPlayer.setVolumeMP(leftVolume, rightVolume);
        }
    }


    /**
     * Shared remembered volume level; it is -1 until SetUnityActivity or GetVolume first reads the
     * stream.
     */
    static int mAPKVolume = -1;
    int myOriginVolume = -1;
    static final int NET_TYPE_NO_CONNECT = 0;
    static final int NET_TYPE_MOBILE = 1;
    static final int NET_TYPE_LOCAL = 2;
    /**
     * Network state shared by all instances. NetManage updates it, and Load and PreloadMedia stop
     * the task while on mobile with mobile use disabled.
     */
    static int mNetType= NET_TYPE_LOCAL;
    static Boolean mEnableMobile=false;
    AudioManager mAudioManager;

    /**
     * Returns the current music stream volume. If the stream has dropped to 0 while a different
     * level is remembered, it restores that level; the value returned is the one read before the
     * restore. For example, remembered 8 and stream 0 calls SetVolume(8) and returns 0.
     */
    public float GetVolume()
    {
        int volume = (mAudioManager != null) ? mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
        if(mAPKVolume == -1)
        {
            mAPKVolume = volume;
        }
        else if(mAPKVolume != volume && mAudioManager != null)
        {
            if(volume==0){ //还原声音
                SetVolume(mAPKVolume);
            }
        }
        Log.e(TAG, "enter GetVolume(" + mAPKVolume +"/"+ volume + ")");


        return volume;
    }

    private Map<String, String> headers;
    /**
     * NetManage acts on this hash only when it has 40 characters.
     */
    private static String mHash = "";
    private long          mSeekGraceEnd = 0;
    private int           mSeekPos = -1;
    /**
     * Last preloaded URL; preloading a different one deletes this one's task.
     */
    private static String     mPreUrl = "";

    /**
     * PreloadMedia returns early unless this is 1, and each new player is given it.
     */
    static int mProxyType = 1;
    /**
     * Set by setBitRate to iRate times 1000. Load divides it by 1000 for the report key and passes
     * it to the proxy service.
     */
    public static int mBitRate = 1300000;
    public static int BIT_RATE = 1300;
    public static LoadP2PDataListener preloader = new PreLoadListener();

    public static void PreloadMedia(String url, boolean isLive)
    {
        if(mProxyType!=1)
            return;
        // Replaces the static hash with this URL's hash and deletes the task of a previously
        // preloaded, different URL, then starts a P2P task whose outcome goes to preloader. On
        // mobile with mobile use disabled, the task is stopped right after it starts.
        long timeBegin=System.currentTimeMillis();
        Log.e(TAG, "Preload_media="+isLive+", url=" + url);
        mHash = P2PUtils.getHashId(url);
        if(url.equals(mPreUrl)==false){
            P2pHelper.getInstance(Global.getContext()).deleteTask(P2PUtils.getHashId(mPreUrl));
        }
        mPreUrl = url;
        Bundle headers = new Bundle();

        if(isLive){
            String token = TokenUtil.fetchCDNToken();
            if (!TextUtils.isEmpty(token)) {
                headers.putString("CDNToken", token);
            }
        }
        P2pHelper.getInstance(Global.getContext()).executeP2pPlay(url, null,isLive, headers, false,preloader,null);
        if(mNetType==NET_TYPE_MOBILE && mEnableMobile==false) {
            P2pHelper.getInstance(Global.getContext()).stopTask(mHash);
        }
        long usedTime=System.currentTimeMillis()-timeBegin;
        if(usedTime>0)
            Log.e(TAG, "PreloadMedia cost="+usedTime);
    }

    public static void StopCache(String url){
        // Stops the download task for url's hash without deleting it, so restartCache can resume
        // it.
        String hash =  P2PUtils.getHashId(url);
        P2pHelper.getInstance(Global.getContext()).stopTask(hash);
    }

    public static void restartCache(String url){
        String hash =  P2PUtils.getHashId(url);
        P2pHelper.getInstance(Global.getContext()).startTask(hash);
    }


    /**
     * Does nothing when neither value changed. Since && binds tighter than ||, the task is stopped
     * when the type changes or when on mobile without permission, and started on local or on
     * allowed mobile. Local to allowed mobile stops then restarts; local to no connection stops
     * and does not restart.
     */
    public static void NetManage(int netType, boolean enableMobile){
        if(mNetType==netType && mEnableMobile==enableMobile){
            return;
        }

        if((mNetType!=netType || netType==NET_TYPE_MOBILE && enableMobile==false) && mHash.length()==40){
            P2pHelper.getInstance(Global.getContext()).stopTask(mHash);
        }

        mNetType = netType;
        mEnableMobile = enableMobile;

        if((mNetType==NET_TYPE_LOCAL || mNetType==NET_TYPE_MOBILE && mEnableMobile) && mHash.length()==40){
            P2pHelper.getInstance(Global.getContext()).startTask(mHash);
        }
    }

    public static class PreLoadListener implements LoadP2PDataListener{
        /**
         * On success, appends the bit rate to the local play URL and uploads a report with it;
         * failure is only logged.
         */
        @Override
        public void LoadP2PDataSuccess(String privateFspUrl, String hashId, String localPlayUrl) {
            localPlayUrl = localPlayUrl + "&bandwidth=" + mBitRate;
            ReportHelper.getInstance().getmUploadReportImpl().doUploadReport(localPlayUrl);
            LogUtil.e("","PreLoadListener success");
        }

        @Override
        public void LoadP2PDataFail(String failReason, String hashId, String originPlayUrl) {
            LogUtil.e("","PreLoadListener fail");
        }
    }

    public static void setBitRate(int iRate){
        // Stores the rate times 1000, so 1300 becomes 1300000. The log condition holds for every
        // nonzero input, since iRate never equals iRate*1000 unless it is 0.
        mBitRate = iRate * 1000;
        if(iRate!=mBitRate)Log.e(TAG, "setBitRate="+iRate);
    }
}
