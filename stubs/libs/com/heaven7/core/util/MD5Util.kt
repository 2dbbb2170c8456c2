// Stand-in for heaven7's MD5Util (com.heaven7.core.util): MD5 of the UTF-8 string as lowercase hex.
package com.heaven7.core.util

import java.security.MessageDigest

object MD5Util {
    fun encode(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
