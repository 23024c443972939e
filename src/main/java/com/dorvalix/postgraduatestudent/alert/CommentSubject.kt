/*
 * Pairs comment text with an optional degree, which defaults to an empty string but may be null.
 */
package com.dorvalix.postgraduatestudent.alert

data class CommentSubject(val content: String, val degree: String? = "")
