/*
 * Describes a media item; type is required, while cover, name and url may be null.
 */
package com.dorvalix.postgraduatestudent.modules

data class MediaBean(
    val cover:String?,
    val name:String?,
    val type:String,
    val url:String?
    )
