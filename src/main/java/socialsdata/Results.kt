/*
 * Result records that SocialShare converts into maps for the channel; each unsupported() gives
 * success false, code -1 and message "unsupported".
 */
package socialsdata

/**
 * Codes: 0 success, -1 unsupported, -2 cancelled, -3 failed.
 */
data class AuthResult(val success: Boolean, val code: Int, val authCode: String? = null, val message: String? = null) {
    companion object {
        fun unsupported() = AuthResult(false, -1, message = "unsupported")
    }
}

/**
 * Unlike AuthResult, the message is required; status and data stay null unless a provider fills
 * them.
 */
data class PayResult(
    val success: Boolean,
    val code: Int,
    val message: String,
    val status: String? = null,
    val data: Map<String, String?>? = null
) {
    companion object {
        fun unsupported() = PayResult(false, -1, "unsupported")
    }
}

data class ShareResult(val success: Boolean, val code: Int, val message: String) {
    companion object {
        fun unsupported() = ShareResult(false, -1, "unsupported")
    }
}
