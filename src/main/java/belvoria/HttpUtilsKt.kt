package belvoria

import java.io.IOException
import javax.net.ssl.SSLSocket
import xe.c_2
import xe.d0_2
import xe.f0_2
import xe.l_2
import xe.m_2
import xe.u_2
import xe.v_2

/**
 * Each inline wrapper here forwards its arguments unchanged to one call and adds no behaviour of
 * its own.
 */
inline fun addHeaderLine(builder: u_2.a_2, line: String): u_2.a_2 = builder.f(line)

inline fun addHeader(builder: u_2.a_2, name: String, value: String): u_2.a_2 = builder.g(name, value)


inline fun applyConnectionSpec(connectionSpec: l_2, sslSocket: SSLSocket, isFallback: Boolean) =
    connectionSpec.f(sslSocket, isFallback)


inline fun getCacheResponse(cache: c_2, request: d0_2): f0_2? = cache.g(request)

inline fun cookieToString(cookie: m_2, forObsoleteRfc2965: Boolean): String = cookie.y(forObsoleteRfc2965)

/**
 * Declares IOException for Java callers, since Kotlin has no checked exceptions.
 */
@Throws(IOException::class)
inline fun parseCookie(currentTimeMillis: Long, url: v_2, setCookie: String): m_2? =
    m_2.n.f(currentTimeMillis, url, setCookie)
