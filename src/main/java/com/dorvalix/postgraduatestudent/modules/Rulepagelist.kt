/*
 * Holds a discount amount and a subject amount as Float values.
 */
package com.dorvalix.postgraduatestudent.modules

data class Rulepagelist(val discountamount: Float, val subjectamount: Float)
