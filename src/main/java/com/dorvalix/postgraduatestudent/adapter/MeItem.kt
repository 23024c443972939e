/*
 * Holds one MeAdapter row: its label, icon resource id and action code.
 */
package com.dorvalix.postgraduatestudent.adapter

data class MeItem(val text: String, val imageId: Int, val code: Int)
