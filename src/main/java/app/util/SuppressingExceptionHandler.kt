package app.util

import app.platform.BaseExceptionHandler

abstract class SuppressingExceptionHandler: BaseExceptionHandler() {

    /**
     * From SDK 19, where Throwable.addSuppressed exists, the exception is attached to cause and
     * not passed to the base handler.
     */
    override fun handleException(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.handleException(cause, exception)
        }
    }

    // An unknown SDK version is treated as new enough
    fun isSdkAtLeast(sdk: Int) = SdkVersion.sdkInt == null || SdkVersion.sdkInt >= sdk

    object SdkVersion {
        // Build.VERSION.SDK_INT read reflectively; null when unavailable or not positive
        val sdkInt = try {
            val buildVersionClass = Class.forName("android.os.Build\$VERSION")
            val fieldSdkInt = buildVersionClass.getField("SDK_INT")
            fieldSdkInt.get(null) as? Int
        } catch (e: Throwable) {
            null
        }.takeIf { it != null && it > 0 }
    }
}
