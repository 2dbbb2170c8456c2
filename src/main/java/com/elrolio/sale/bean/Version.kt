/*
 * Wraps one version record with an error flag and a status code; the nested record holds release
 * details, download URLs, checksum, size and a force flag.
 */
package com.elrolio.sale.bean

/**
 * Every property has a default, so a no-argument constructor exists; data stays null until set.
 */
data class Version(
    var `data`: DataBean? = null,
    var isError: Boolean = false,
    var status: Int = 0
) {
    /**
     * versionCode and size default to 0 rather than null.
     */
    data class DataBean(
        var name: String? = null,
        var versionName: String? = null,
        var versionCode: Int = 0,
        var changelog: String? = null,
        var installUrl: String? = null,
        var updateUrl: String? = null,
        var md5: String? = null,
        var size: Int = 0,
        var isIsForce: Boolean = false
    )
}
