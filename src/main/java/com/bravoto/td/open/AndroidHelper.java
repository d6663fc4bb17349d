package com.bravoto.td.open;

/**
 * Holds the frame-rate cap; at 60, each frame takes at least about 16.7 ms.
 */
public class AndroidHelper {
    // 帧率上限, 每帧至少 1000/mGameFps 毫秒
    public static int mGameFps = 60;
}
