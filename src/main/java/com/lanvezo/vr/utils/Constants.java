/*
 * Holds string keys and values used in playback and boot reporting, such as the seek count,
 * drag-play time, device type and boot method.
 */
package com.lanvezo.vr.utils;

public interface Constants
{
    /**
     * 播放过程中发生快进或快退的次数
     */
    public static final String FF_BUFFER = "fbuffer";
    /**
     * 拖动播放的播放时长
     */
    public static final String PLAY_TIME = "playtm";
    /***
     * 设备型号
     */
    public static final String DEV_TYPE = "aphone";
    /**
     * 开机方式
     */
    public static final String BOOT_STRAP = "bootstrap";
}
