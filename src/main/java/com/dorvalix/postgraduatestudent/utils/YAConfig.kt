/*
 * Holds one immutable configuration value, dcsapidomainurl, as a data class.
 */
package com.dorvalix.postgraduatestudent.utils

data class YAConfig(
   val dcsapidomainurl:String
)
