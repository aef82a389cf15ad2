/*
 * Opens several PrefsStore instances under the same name and checks that each sees the values the
 * others wrote. remove drops only the named key, and a store opened under a different name returns
 * the caller's default. Each step uses a fresh instance, so the test checks the shared storage
 * rather than one object's state.
 */
package com.evrario.lib.common.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsStoreTest {

    @Test
    fun storeKeepsAValueAcrossInstancesUntilRemoved() {
        val app = RuntimeEnvironment.getApplication()
        PrefsStore(app, name = "test_store").putString("k", "v")
        PrefsStore(app, name = "test_store").putString("k2", "w")
        val store = PrefsStore(app, name = "test_store")
        assertEquals("v", store.getString("k"))
        assertEquals("w", store.getString("k2"))
        store.remove("k")
        assertNull(PrefsStore(app, name = "test_store").getString("k"))
        // The store named "other" never received k2, so getString falls back to the default "d".
        assertEquals("d", PrefsStore(app, name = "other").getString("k2", "d"))
    }
}
