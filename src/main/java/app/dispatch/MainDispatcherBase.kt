/*
 * Abstract base that makes a main-thread dispatcher also schedule delays; HandlerDispatcher
 * implements it.
 */
package app.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi

/**
 * Opt-in needed: Delay is an internal coroutines API.
 */
@OptIn(InternalCoroutinesApi::class)
internal abstract class MainDispatcherBase :
    MainCoroutineDispatcher(),
    Delay
