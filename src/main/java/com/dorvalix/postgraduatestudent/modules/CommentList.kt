/*
 * Wraps a mutable records list of CommentBean and extends BasePageListResponse over CommentBean.
 */
package com.dorvalix.postgraduatestudent.modules

data class CommentList(
    val records: MutableList<CommentBean>
):BasePageListResponse<CommentBean>()
