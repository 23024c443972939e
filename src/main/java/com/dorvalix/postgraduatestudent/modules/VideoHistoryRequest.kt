/*
 * Playback-history payload: a video url, which starts as null, and a watched length timelen, which
 * starts at 0.
 */
package com.dorvalix.postgraduatestudent.modules

/**
 * 回放观看记录：视频地址与已观看时长
 */
class VideoHistoryRequest {
    var url: String? = null
    var timelen: Long = 0
}
