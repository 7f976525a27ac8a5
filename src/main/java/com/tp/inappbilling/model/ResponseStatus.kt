package com.tp.inappbilling.model

/**
 * Outcome of a billing server call. SUCCESS carries data. ERROR carries the server's code (a
 * business code such as 516 or 523), or the HTTP status, or -1 when no answer came back at all
 * (no server address, no connection, a body that is not an answer).
 */
enum class ResponseStatus {
    SUCCESS,
    ERROR
}
