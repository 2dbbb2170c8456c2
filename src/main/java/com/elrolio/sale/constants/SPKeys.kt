/*
 * Holds string key constants for user account fields such as id, password, phone, name, avatar,
 * pid and agent id.
 */
package com.elrolio.sale.constants

class SPKeys {
    companion object {
        const val USER_ID = "user_id"
        const val USER_PASSWORD = "user_pass"
        const val USER_PHONE = "user_phone"
        const val USER_NAME = "user_name"
        const val USER_PID = "user_pid"
        const val USER_AGENTID = "user_agentid"
        const val ADZONEID = "user_adzoneid"
        const val USER_AVATAR = "user_avatar"
    }
}
