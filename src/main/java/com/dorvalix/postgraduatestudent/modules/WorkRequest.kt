/*
 * Immutable request value pairing text content with its gallery page list.
 */
package com.dorvalix.postgraduatestudent.modules

data class WorkRequest(
        val content: String,
        val userworkgallerypagelist: List<Workgallerypage>
)
