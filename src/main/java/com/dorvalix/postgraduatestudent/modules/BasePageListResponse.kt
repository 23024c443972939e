package com.dorvalix.postgraduatestudent.modules

/**
 * 带分页数据的实体基类
 */
open class BasePageListResponse<T> constructor(
        val asc: Boolean? = false,
        val condition: Any? = null,
        val current: Int? = 0,
        val limit: Int? = 0,
        val offset: Int? = 0,
        val offsetCurrent: Int? = 0,
        val openSort: Boolean? = false,
        val orderByField: Any? = null,
        val pages: Int? = 0,
        val searchCount: Boolean? = false,
        val size: Int? = 0,
        val total: Int? = 0
)
