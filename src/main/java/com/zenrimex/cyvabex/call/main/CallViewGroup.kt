package com.zenrimex.cyvabex.call.main

/**
 * The element type of viewList is not fixed, so callers must cast entries.
 */
class CallViewGroup(val type: Int, val viewList: MutableList<*>)
