/*
 * Bundles two Workpage values, userworkpage and userworkreplypage, with value-based equality.
 */
package com.dorvalix.postgraduatestudent.modules

data class WorkResponse(
        val userworkpage: Workpage,
        val userworkreplypage: Workpage
)
