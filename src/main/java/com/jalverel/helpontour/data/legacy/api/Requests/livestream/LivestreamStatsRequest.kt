/*
 * Fetches one livestream's stats through LegacyApi and reports them to a Completion listener on
 * the main thread. The result type is nullable, so a JSON null body reaches success as null.
 */
package com.jalverel.helpontour.data.legacy.api.Requests.livestream

import com.jalverel.helpontour.data.legacy.api.*
import com.jalverel.helpontour.data.models.LivestreamStatsDTO

interface LivestreamStatsRequest {
    fun fetch(completion: Completion)

    interface Completion {
        fun success(livestreamStats: LivestreamStatsDTO?)
        fun failure(error: ApiError)
    }
}

/**
 * The relative path "livestreams/{id}/stats" is resolved against LegacyApi.baseUrl.
 */
class LivestreamStatsRequestImpl(private val livestreamId: Int) : LivestreamStatsRequest {
    override fun fetch(completion: LivestreamStatsRequest.Completion) =
        LegacyApi.request<LivestreamStatsDTO?>(
            "livestreams/$livestreamId/stats",
            onError = completion::failure,
            onSuccess = completion::success
        )
}
