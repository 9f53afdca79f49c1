package enumentries

// Wraps the given enum constants as an [EnumEntries] list.
fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
