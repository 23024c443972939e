/*
 * Carries an integer event code with an optional payload that defaults to null.
 */
package com.dorvalix.postgraduatestudent.utils

data class Events(val code:Int, val data:Any? = null)
