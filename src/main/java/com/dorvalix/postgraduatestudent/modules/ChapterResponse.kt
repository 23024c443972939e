/*
 * Wraps a mutable records list of ChapterBean and extends BasePageListResponse over ChapterBean.
 */
package com.dorvalix.postgraduatestudent.modules

data class ChapterResponse(
    val records: MutableList<ChapterBean>
):BasePageListResponse<ChapterBean>()
