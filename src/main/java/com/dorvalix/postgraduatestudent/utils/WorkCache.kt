/*
 * Stores WorkRequest objects as JSON strings in a multi-process MMKV store, keyed by id. Each
 * public method calls initMMKV first, so the store is opened again if it was null when the object
 * loaded.
 */
package com.dorvalix.postgraduatestudent.utils

import com.dorvalix.postgraduatestudent.modules.WorkRequest
import com.tencent.mmkv.MMKV

object WorkCache {

    const val MMKV_WORK_CACHE = "work_cacher"
    private var mCache:MMKV? = MMKV.mmkvWithID(MMKV_WORK_CACHE, MMKV.MULTI_PROCESS_MODE)

    private fun initMMKV(){
        if (mCache == null) {
            mCache = MMKV.mmkvWithID(MMKV_WORK_CACHE, MMKV.MULTI_PROCESS_MODE)
        }
    }

    fun isContain(id: String): Boolean {
        initMMKV()
        return try {
            // Any exception, including the one from !! when the store is null, makes this return
            // false.
            mCache?.containsKey(id)!!
        } catch (e: Exception) {
            false
        }
    }

    fun addData(id:String,workRequest: WorkRequest) {
        initMMKV()
        mCache?.putString(id, GsonUtils.toJson(workRequest))
    }

    fun getData( id:String): WorkRequest? {
        initMMKV()
        // An id that is not present reads back as an empty string before it is parsed.
        val json = mCache?.getString(id, "")
        return GsonUtils.fromJson(json,WorkRequest::class.java)
    }

    fun remove( id:String) {
        initMMKV()
        mCache?.remove(id)
    }
}
