/*
 * Declares the shared base for main-thread coroutine dispatchers that also support delays.
 */
package app.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.Delay

internal abstract class MainDispatcherBase :
    MainCoroutineDispatcher(),
    Delay
