package com.dorvalix.postgraduatestudent.modules

/**
 * 目录信息
 */

data class Catalog(
        val bigurl: String,
        val cover: String, // 视频封面
        val duration: String, // 视频时长
        val galleryname: String, // 目录名
        val gameid: String,
        val id: String,
        val imgurl: String, // 封面图
        val isgame: String,
        val name: String, // 文件节名
        val offlineurl: String,
        val smallurl: String, // 视频封面缩略图
        val type: String,
        val url: String // 文件地址
)
