package app.call.ladder

import java.util.ArrayList

/**
 * Both index defaults of -1 sit below any valid list position.
 */
class DoodleDelegateData @JvmOverloads constructor(
    val jsonList: List<Any>,
    val dataList: List<Any> = ArrayList(),
    val myDataList: List<Any> = ArrayList(),
    val peerDataList: List<Any> = ArrayList(),
    val currentIndex: Int = -1,
    val maxIndex: Int = -1
)
