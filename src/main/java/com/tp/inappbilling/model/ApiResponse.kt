package com.tp.inappbilling.model

/**
 * The billing server's answer envelope:
 * `{"status":"SUCCESS"|"ERROR","code":int,"message":"...","data":{...},"dataError":{...}}`.
 * [dataError] is the raw JSON element (for example `{"email":"..."}` with code 523).
 */
data class ApiResponse<T>(
    val status: ResponseStatus,
    val code: Int = 0,
    val message: String? = null,
    val data: T? = null,
    val dataError: Any? = null
)
