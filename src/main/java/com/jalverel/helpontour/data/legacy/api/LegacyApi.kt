/*
 * Sends legacy HTTP requests by resolving a path against baseUrl and sending it through the shared
 * OkHttp client. The decoded result or an ApiError goes to the caller's callbacks. The reified
 * request works out the decode step from the caller's type, while call does the work with an
 * explicit decode function. App.onCreate must have set baseUrl before the first call.
 */
package com.jalverel.helpontour.data.legacy.api

import android.os.*
import com.jalverel.helpontour.core.extensions.decodeJson
import java.io.IOException
import okhttp3.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** The legacy requests: JSON over OkHttp, callbacks on Main; an acknowledgement ("{}") decodes as Unit. */
object LegacyApi {
    lateinit var baseUrl: HttpUrl
    val client = OkHttpClient()
    /**
     * OkHttp reports results on its own threads. Posting through this Handler moves every callback
     * onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun onMain(action: () -> Unit) {
        mainHandler.post(action)
    }

    /**
     * Because T is reified, decodeJson<T> is fixed at each call site. The callbacks are noinline
     * because they are passed on to call as values; note that call takes them in the opposite
     * order.
     */
    inline fun <reified T> request(
        path: String,
        method: String = "GET",
        body: String? = null,
        noinline onError: (ApiError) -> Unit,
        noinline onSuccess: (T) -> Unit
    ) = call(path, method, body, { it.decodeJson<T>() }, onSuccess, onError)

    fun <T> call(
        path: String,
        method: String,
        body: String?,
        decode: (String) -> T,
        onSuccess: (T) -> Unit,
        onError: (ApiError) -> Unit
    ) {
        // resolve yields null for a path it cannot turn into a URL. In that case onError runs at
        // once on the caller's thread, not posted to main, and no request is sent.
        val request = Request.Builder()
            .url(baseUrl.resolve(path) ?: return onError(ApiError("Bad address: $path")))
            .method(method, body?.toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) =
                onMain { onError(ApiError(e.message ?: "Network error")) }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path. A non-2xx status becomes an ApiError such
                // as "Request failed (404)". Any exception thrown while reading or decoding the
                // body is also turned into an ApiError.
                val result = response.use {
                    if (!it.isSuccessful) return@use ApiError("Request failed (${it.code})")
                    runCatching { decode(it.body!!.string()) }
                        .getOrElse { error -> ApiError(error.message ?: "Bad response") }
                }
                // result is either an ApiError or the decoded T, and the cast back to T is
                // unchecked.
                @Suppress("UNCHECKED_CAST")
                onMain { if (result is ApiError) onError(result) else onSuccess(result as T) }
            }
        })
    }
}
