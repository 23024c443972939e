package com.dorvalix.postgraduatestudent.modules

/**
 * Only state is non-null; content, versionnum and versionurl may be absent.
 */
data class CheckVersionBean(
    val content: String?, //升级信息
    val state: String,  //是否更新
    val versionnum: String?, //版本号
    val versionurl: String? //下载链接
)
