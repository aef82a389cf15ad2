/*
 * Checks that the Gson built by GsonProvider reads mistyped values instead of failing. Numeric
 * strings become numbers, bad numbers fall back to defaults, a number becomes a string, a string
 * where a list belongs becomes an empty list, an array where an object belongs becomes null, and
 * unknown fields are ignored.
 */
package com.evrario.network2

import com.evrario.network2.convert.gsonadapter.GsonProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LenientGsonTest {
    class Item(val id: Int = 0, val name: String? = null)
    class Model(val count: Int = 0, val price: Double = 0.0, val title: String? = null, val items: List<Item>? = null, val item: Item? = null)

    @Test
    fun oddTypedValuesReadAsDefaults() {
        val gson = GsonProvider.createGson()
        val m = gson.fromJson("""{"count":"12","price":"x","title":5,"items":"","item":[1],"extra":{}}""", Model::class.java)
        assertEquals(12, m.count)
        assertEquals(0.0, m.price, 0.0)
        assertEquals("5", m.title)
        assertTrue(m.items!!.isEmpty())
        assertEquals(null, m.item)
        val ok = gson.fromJson("""{"items":[{"id":1,"name":"a"},"bad",{"id":"2"}]}""", Model::class.java)
        /**
         * "bad" is skipped, and the string id "2" is read as 2.
         */
        assertEquals(listOf(1, 2), ok.items!!.map { it.id })
    }
}
