package com.solrodor.mapsdk.location

/**
 * Brings a location time to epoch milliseconds: a time counted in seconds (below 10^11, which as
 * milliseconds would be before 1974) is multiplied by 1000; milliseconds pass unchanged.
 */
object TimeConverter {

    /**
     * 10^11 ms is about 3.2 years after the epoch and 10^11 s is over 3000 years, so the two
     * readings never overlap. For example, 1_700_000_000 becomes 1_700_000_000_000.
     */
    private const val SECONDS_LIMIT = 100_000_000_000L

    fun convertTime(time: Long): Long {
        // Zero, negative times and values at or above the limit pass unchanged. Below the limit
        // the product stays under 10^14, far from overflow.
        return if (time in 1 until SECONDS_LIMIT) time * 1000 else time
    }
}
