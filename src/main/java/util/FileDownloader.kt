package util

import java.io.File

/** A file fetched for a message. */
object FileDownloader {
  /** The outcome of one download: the file when it succeeded. */
  class Result(val success: Boolean, val file: File?)
}
