/*
 * String constants naming live stream states, each described by the note above it.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.impl

object LiveStatus {
    //直播流有录制
    const val PLAYBACKING = "playbacking"
    //直播流没有录制
    const val PROG = "prog"
    //初始化时
    const val INIT = "init"
    //有录制但是已经过期（已经结束了直播）
    const val PLAYBACK = "playback"
}
