/*
 * Describes a failed legacy request with a human-readable description only.
 */
package com.jalverel.helpontour.data.legacy.api

class ApiError(val description: String)
