/*
 * Checks that NoProxySelector answers Proxy.NO_PROXY for a local URI and throws
 * IllegalArgumentException for null.
 */
package net

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.net.Proxy
import java.net.URI

class NoProxySelectorTest {
    @Test
    fun selectsNoProxyAndRefusesNull() {
        assertEquals(listOf(Proxy.NO_PROXY), NoProxySelector.select(URI("http://127.0.0.1:8080/")))
        assertThrows(IllegalArgumentException::class.java) { NoProxySelector.select(null) }
    }
}
