/*
 * Bundles a curid string with a mutable list of Unionenrolllist entries.
 */
package com.dorvalix.postgraduatestudent.modules

data class OrderRequest(val curid: String, val unionenrolllist: MutableList<Unionenrolllist>)
