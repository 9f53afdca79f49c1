/*
 * Gives AdsSdk a config property that returns AdsSdkInit.getInstance() on each read.
 */
package app.config4

val AdsSdk.config: AdsSdkInit
    get() = AdsSdkInit.getInstance()
