package com.zenrimex.cyvabex.initializer

import android.app.Application
import android.content.Context

import androidx.startup.Initializer

import error.ApiException

import chat.ChatSetup

import config.ConfigSetup

import com.zenrimex.cyvabex.emoji.EmojiSetup

import lifecycle.AppLifecycle

import crashlog.CrashReporter
import services.MapSetup
import services.PushSetup

import io.realm.Realm

import network.NetworkSetup

import theme.ThemeSetup

import storage.DataSetup

import account.AccountSetup

import logging.ErrorLogger

class AppInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        initializeApp(context)
    }

    /**
     * After JTSyncInitializer, which reads the store channel: the push channels step reads the
     * ringtone defaults from ProHelper, which picks the family or kids helper by that channel once.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(com.zenrimex.cyvabex.JTSyncInitializer::class.java)
    }

    /**
     * Steps run in this fixed order. If AccountSetup or Realm.init throws the caught exception, the
     * error is logged and every later step is skipped.
     */
    private fun initializeApp(context: Context) {
        CrashReporter.initialize(context)
        try {
            AccountSetup.initialize(context)
        } catch (e: ApiException) {
            ErrorLogger.log(-2, 0)
            return
        }
        PushSetup.initialize(context)
        // Initialize realm with error handling
        try {
            Realm.init(context)
        } catch (e: IllegalStateException) {
            ErrorLogger.log(-3, 0)
            return
        }
        ConfigSetup.initialize()
        NetworkSetup.initialize(context)
        DataSetup.initialize(context)
        ChatSetup.initialize(context)
        EmojiSetup.initialize(context)
        // Throws ClassCastException unless context is the Application itself.
        MapSetup.initialize(context as Application)
        AppLifecycle.prepare(context)
        ThemeSetup.initialize()
        AppLifecycle.start(context)
    }
}
