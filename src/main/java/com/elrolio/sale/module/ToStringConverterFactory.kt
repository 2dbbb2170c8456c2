/*
 * Lets Retrofit send and receive String bodies as raw text. Responses declared as String are read
 * whole with string(), and String request bodies go out as text/plain. For any other type both
 * methods return null, so Retrofit asks the next registered factory.
 */
package com.elrolio.sale.module

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads and writes String bodies as plain text; other types fall through to the next factory.
 */
class ToStringConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
            if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? =
            if (type == String::class.java) Converter<String, RequestBody> { RequestBody.create(MediaType.parse("text/plain"), it) } else null
}
