/*
 * Plain data holder that carries only an id string.
 */
package com.dorvalix.postgraduatestudent.modules

data class Unionenrolllist(
    val id: String
)
