/*
 * Gallery entry with a type string and a url that may be null.
 */
package com.dorvalix.postgraduatestudent.modules

data class Workgallerypage(
        val type: String,
        val url: String?
)
