package app.util2

/** The platform checks of AppPlatformKt in the object form that the discover tab calls. */
object AppPlatform {
    @JvmStatic
    fun isPlatformRestricted(): Boolean = app.util2.isPlatformRestricted
}
