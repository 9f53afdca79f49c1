package enumentries

/**
 * The constants of one enum class as a list, in ordinal order.
 */
interface EnumEntries<E : Enum<E>> : List<E>
