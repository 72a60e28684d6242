/*
 * Inline wrappers that pass each call unchanged to an OkHttp member for headers, TLS socket setup,
 * cache lookup and cookies.
 */
package belvoria

import java.io.IOException
import javax.net.ssl.SSLSocket
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Cookie
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

/**
 * addLenient takes a raw "name: value" line and skips the character checks that
 * Headers.Builder.add applies.
 */
inline fun addHeaderLine(builder: Headers.Builder, line: String): Headers.Builder = builder.addLenient(line)

inline fun addHeader(builder: Headers.Builder, name: String, value: String): Headers.Builder = builder.addLenient(name, value)


inline fun applyConnectionSpec(connectionSpec: ConnectionSpec, sslSocket: SSLSocket, isFallback: Boolean) =
    connectionSpec.apply(sslSocket, isFallback)


inline fun getCacheResponse(cache: Cache, request: Request): Response? = cache.get(request)

inline fun cookieToString(cookie: Cookie, forObsoleteRfc2965: Boolean): String = cookie.toString(forObsoleteRfc2965)

/**
 * Cookie.parse gives null when the Set-Cookie text is not a valid cookie for the URL.
 */
@Throws(IOException::class)
inline fun parseCookie(currentTimeMillis: Long, url: HttpUrl, setCookie: String): Cookie? =
    Cookie.parse(currentTimeMillis, url, setCookie)
