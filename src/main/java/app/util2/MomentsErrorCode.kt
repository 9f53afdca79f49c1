package app.util2

import app.errors.ErrorCodeException

/**
 * The tracked error of a failed moments request, from its error message: a known reason code
 * becomes its short name, anything else stays as it is, and no message gives "unknown".
 */
fun String?.getMomentsErrorCode(): String =
    ErrorCodeException.describe(this?.toIntOrNull() ?: -199, this)
