/*
 * Holder for a single url string used as an upload request.
 */
package com.dorvalix.postgraduatestudent.modules

data class UploadUrlRequest(
    val url: String
)
