/*
 * Keeps the platform config that is loaded asynchronously from the request API and builds the base
 * URL for opening files from it. Until a config with a non-empty domain has arrived, the getter
 * returns the built-in default URL.
 */
package com.dorvalix.postgraduatestudent.utils

import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.network.CustomCallback

object YAConfigManager {
    var config: YAConfig? = null

    val openfileBaseUrl: String
        get() {
            var baseUrl = "http://dcsapi.com/?k=YOUR_DCSAPI_KEY&url="
            // With a null config nothing is fetched, so platformConfig must be called elsewhere
            // first. A config whose domain is empty starts a refetch but still returns the default
            // this time. The new value only shows up on a later read.
            config?.let {
                if (it.dcsapidomainurl.isNullOrEmpty()) {
                    platformConfig()
                } else {
                    baseUrl = "http://${it.dcsapidomainurl}"
                }
            }
            return baseUrl
        }

    fun platformConfig() {
        YAApplication.getInstances().request.platformConfig()
            .enqueue(object : CustomCallback("platformConfig") {
                override fun onResponseSucceed(data: Any) {
                    // Runs when the callback fires, so readers of config may see null or an older
                    // value until then.
                    config = GsonUtils.fromAny(data, YAConfig::class.java)
                }
            })
    }
}
