package app.dispatch

import cn.i2_2
import cn.u0_2

/**
 * MainDispatcherLoader.mainDispatcher has this type, or is null.
 */
internal abstract class MainDispatcherBase :
    i2_2(),
    u0_2
