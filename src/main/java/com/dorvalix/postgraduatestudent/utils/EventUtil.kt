/*
 * Six distinct consecutive integer constants from 1025 to 1030; any new code must not reuse an
 * existing value.
 */
package com.dorvalix.postgraduatestudent.utils

object EventUtil {
    const val EVETN_WX_BIND_SUCCESS = 1025
    const val EVETN_WX_LOGIN_SUCCESS = 1026
    const val EVETN_WX_PAY_SUCCESS = 1027
    const val EVETN_WX_SERVICE_NOTIFICATION = 1028
    const val EVETN_CLICK_COURSE = 1029
    const val EVETN_LOGIN = 1030

}
