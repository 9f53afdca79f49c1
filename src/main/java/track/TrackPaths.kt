package track

/** A tracking path: the page and the place it was opened from, joined as "page_from". */
object TrackPaths {
  @JvmStatic
  fun of(page: String, from: String): String = page + "_" + from
}
