package com.tp.inappbilling.repository

import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.tp.inappbilling.billing.FirebaseEventLogger
import com.tp.inappbilling.billing.ProductInfoSource
import com.tp.inappbilling.model.ApiResponse
import com.tp.inappbilling.model.PurchaseInfo
import com.tp.inappbilling.model.ResponseStatus
import com.tp.inappbilling.model.SubscriptionRequest
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Talks to the billing server. Its base address is the application's
 * [ProductInfoSource.getProductId] (for example `http://host/iap-subcription/rest/`); each call is
 * a JSON POST to base + name: `getsubcription`, `signin`, `purchase` and `cancel`, with the plan
 * id as the `planId` query parameter. The calls run on the IO dispatcher and never throw: a
 * missing base address, a refused connection or a body that is not an answer give
 * [ResponseStatus.ERROR] with code -1.
 */
class SubscriptionRepository private constructor(private val app: Application) {

    companion object {
        @Volatile
        private var instance: SubscriptionRepository? = null

        private val JSON = "application/json; charset=utf-8".toMediaType()

        @JvmStatic
        fun getInstance(app: Application): SubscriptionRepository {
            return instance ?: synchronized(this) {
                instance ?: SubscriptionRepository(app).also { instance = it }
            }
        }
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    private val gson = Gson()

    /**
     * The subscription the server holds for this device or account.
     */
    suspend fun fetchUserSubscription(
        planId: String,
        appId: String,
        androidId: String?,
        packageName: String,
        idToken: String?
    ): ApiResponse<PurchaseInfo> {
        val body = mapOf(
            "planId" to planId,
            "appId" to appId,
            "androidId" to androidId,
            "packageName" to packageName,
            "idToken" to idToken
        )
        return post("getsubcription", planId, body)
    }

    /**
     * Links the Google account of idToken to this device and returns its subscription.
     */
    suspend fun login(
        planId: String,
        appId: String,
        androidId: String?,
        idToken: String,
        packageName: String
    ): ApiResponse<PurchaseInfo> {
        val body = mapOf(
            "planId" to planId,
            "appId" to appId,
            "androidId" to androidId,
            "idToken" to idToken,
            "packageName" to packageName
        )
        return post("signin", planId, body)
    }

    /**
     * Has the server check a Google Play purchase token and returns the verified subscription.
     */
    suspend fun verifySubscription(planId: String, request: SubscriptionRequest): ApiResponse<PurchaseInfo> {
        return post("purchase", planId, request)
    }

    suspend fun cancelSubscription(planId: String, request: SubscriptionRequest): ApiResponse<PurchaseInfo> {
        return post("cancel", planId, request)
    }

    private suspend fun post(apiName: String, planId: String, body: Any): ApiResponse<PurchaseInfo> =
        withContext(Dispatchers.IO) {
            val base = (app as? ProductInfoSource)?.productId
            val url = base?.let { (if (it.endsWith("/")) it else "$it/") + apiName }?.toHttpUrlOrNull()
                ?.newBuilder()?.addQueryParameter("planId", planId)?.build()
            if (url == null) {
                return@withContext ApiResponse<PurchaseInfo>(ResponseStatus.ERROR, -1, "No billing server address")
            }
            val request = Request.Builder()
                .url(url)
                .post(gson.toJson(body).toRequestBody(JSON))
                .build()
            val start = System.currentTimeMillis()
            try {
                client.newCall(request).execute().use { response ->
                    FirebaseEventLogger.getInstance()
                        .logApiLoadTime(apiName, System.currentTimeMillis() - start, url.host)
                    // An error answer may still carry the envelope; without one the HTTP status
                    // is only reported in the message, so it is never taken for a server code.
                    val text = response.body?.string()
                    if (text.isNullOrEmpty()) {
                        ApiResponse(ResponseStatus.ERROR, -1, "HTTP ${response.code}")
                    } else {
                        parse(text, response.code)
                    }
                }
            } catch (e: IOException) {
                ApiResponse(ResponseStatus.ERROR, -1, e.message)
            }
        }

    /**
     * Reads the envelope. A SUCCESS without a `data` object counts as an ERROR, since every
     * caller uses the data of a success.
     */
    private fun parse(text: String, httpCode: Int): ApiResponse<PurchaseInfo> {
        return try {
            val json = JsonParser.parseString(text).asJsonObject
            val code = json.intOrNull("code") ?: 0
            val message = json.stringOrNull("message")
            val dataError = json.get("dataError")?.takeUnless { it.isJsonNull }
            val data = json.get("data")?.takeIf { it.isJsonObject }
                ?.let { gson.fromJson(it, PurchaseInfo::class.java) }
            when (json.stringOrNull("status")) {
                "SUCCESS" ->
                    if (data != null) ApiResponse(ResponseStatus.SUCCESS, code, message, data, dataError)
                    else ApiResponse(ResponseStatus.ERROR, code, message ?: "No data", null, dataError)
                "ERROR" -> ApiResponse(ResponseStatus.ERROR, code, message, data, dataError)
                else -> ApiResponse(ResponseStatus.ERROR, -1, message ?: "HTTP $httpCode", data, dataError)
            }
        } catch (e: JsonParseException) {
            ApiResponse(ResponseStatus.ERROR, -1, "HTTP $httpCode: ${e.message}")
        } catch (e: IllegalStateException) {
            // The body is JSON but not an object.
            ApiResponse(ResponseStatus.ERROR, -1, "HTTP $httpCode: ${e.message}")
        }
    }

    private fun JsonObject.stringOrNull(name: String): String? {
        val element: JsonElement? = get(name)
        return if (element == null || element.isJsonNull || !element.isJsonPrimitive) null else element.asString
    }

    private fun JsonObject.intOrNull(name: String): Int? {
        val element: JsonElement? = get(name)
        return if (element == null || !element.isJsonPrimitive || !element.asJsonPrimitive.isNumber) null else element.asInt
    }
}
