package dbtask

import io.reactivex.rxjava3.schedulers.Schedulers

/** Runs database work off the main thread. */
object DbTaskRunner {
  @JvmStatic
  fun run(task: Runnable) {
    Schedulers.io().scheduleDirect(task)
  }
}
