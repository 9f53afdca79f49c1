/*
 * Speaks one utterance at a time through a lazily created Android TextToSpeech engine, detecting
 * the language with ML Kit when the caller gives no locale. speak stops whatever is current,
 * records the new id in currentUtteranceId and sets state to PREPARING, then either builds the
 * engine (continuing in speakAfterInit) or goes straight to speakOrDetectLanguage, ending in
 * speakImpl. Engine progress callbacks in UtteranceListener are re-posted onto the main-thread
 * scope, where they move state to SPEAKING or back to IDLE through stop. Every state change is
 * reported to the registered VerificationCallback listeners together with a SpeechReason.
 */
package app.speech

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.core.os.bundleOf
import app.util2.LogUtil.debug
import app.util2.LogUtil.error
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.google.mlkit.nl.languageid.LanguageIdentifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import java.util.Locale

object TtsManager {

    private const val TAG = "JTTextToSpeechManager"

    private var tts: TextToSpeech? = null

    private var languageIdentifier: LanguageIdentifier? = null

    /**
     * Stays false while the engine's init callback is pending, and speak treats a non-null tts
     * with this flag false as still initializing.
     */
    private var ttsReady = false

    private val listeners = mutableListOf<VerificationCallback>()

    /**
     * Parent of every coroutine launched on scope, so stop can cancel pending language detection
     * and queued callback work through cancelChildren.
     */
    private val job = Job()

    private val scope = CoroutineScope(Dispatchers.Main + job)

    private var speechRate = 1.0f

    private var pitch = 1.0f

    private var streamType = TextToSpeech.Engine.DEFAULT_STREAM

    private var defaultLocale = Locale.getDefault()

    /**
     * The utterance this manager currently owns; null means nothing is active, and stop then does
     * nothing.
     */
    private var currentUtteranceId: String? = null

    private var state = SpeechState.IDLE

    /**
     * Holds a single id, cleared when the engine's onStop for that id arrives.
     */
    private var stoppingUtteranceId: String? = null

    fun addListener(listener: VerificationCallback) {
        // Registering the same listener twice (by equality) has no effect, so it is never notified
        // twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Lazily creates the ML Kit client, awaits its result, and turns the first entry's tag into a
     * Locale; an empty result or any thrown error gives null, which the caller replaces with
     * defaultLocale.
     */
    private suspend fun identifyLanguage(text: String): Locale? {
        try {
            if (languageIdentifier == null) {
                languageIdentifier = LanguageIdentification.getClient()
            }
            val identifier = languageIdentifier ?: return null
            val identifiedLanguages = identifier.identifyPossibleLanguages(text).await()
            if (identifiedLanguages.isNotEmpty()) {
                identifiedLanguages.forEach {
                    debug(
                        TAG,
                        "Identified language:${it.languageTag}, confidence:${it.confidence}"
                    )
                }
                return Locale(identifiedLanguages[0].languageTag)
            } else {
                error(TAG, "Could not identify any language")
                return null
            }
        } catch (e: Throwable) {
            error(TAG, "Language identification failed:${e.message}")
            return null
        }
    }

    /**
     * Stops first so listeners see the move to IDLE, then releases both engines and resets rate,
     * pitch, stream and locale, so the next speak builds a fresh engine.
     */
    fun shutdown() {
        stop()
        tts?.shutdown()
        tts = null
        languageIdentifier?.close()
        languageIdentifier = null
        ttsReady = false
        speechRate = 1.0f
        pitch = 1.0f
        streamType = TextToSpeech.Engine.DEFAULT_STREAM
        defaultLocale = Locale.getDefault()
    }

    private fun initEngine(context: Context, onReady: (Boolean) -> Unit) {
        tts = TextToSpeech(context.applicationContext) { status ->
            if (tts == null) {
                error(TAG, "init fail, released")
                return@TextToSpeech
            }
            ttsReady = status == TextToSpeech.SUCCESS
            if (ttsReady) {
                debug(TAG, "init success, availableLanguages:${tts?.availableLanguages ?: null}")

                // If the device default locale is unusable, an English voice is preferred, then
                // the first available one; with no available languages defaultLocale is left
                // unchanged.
                val engineLangResult = tts!!.isLanguageAvailable(defaultLocale)
                if (engineLangResult == TextToSpeech.LANG_NOT_SUPPORTED || engineLangResult == TextToSpeech.LANG_MISSING_DATA) {
                    val engineLanguages = tts!!.availableLanguages
                    val newLocale = engineLanguages.find {
                        it.language.equals("en", ignoreCase = true) // 英语的两位代码是 "en"
                    } ?: engineLanguages.firstOrNull()

                    if (newLocale != null) {
                        debug(
                            TAG,
                            "init change defaultLocale:${defaultLocale}->${newLocale}"
                        )
                        defaultLocale = newLocale
                    }
                }

                tts!!.setSpeechRate(speechRate)
                tts!!.setPitch(pitch)
                tts!!.setOnUtteranceProgressListener(UtteranceListener())
            }
            // A failed engine is discarded so that the next speak tries to build a new one.
            if (!ttsReady) {
                tts?.shutdown()
                tts = null
            }
            onReady(ttsReady)
        }
    }

    /**
     * The streamType default reads the field at call time.
     */
    fun speak(
        context: Context,
        text: String,
        utteranceId: String = "JT_DEFAULT_UTTERANCE_ID",
        streamType: Int = TtsManager.streamType,
        locale: Locale? = null,
    ) {
        debug(
            TAG,
            "speak:$utteranceId, text:$text, streamType:$streamType, locale:$locale, currentState:$state, currentUtteranceId:$currentUtteranceId"
        )
        stop()
        currentUtteranceId = utteranceId
        // PREPARING is set before any early failure, so listeners always see PREPARING followed by
        // IDLE carrying the failure reason.
        setState(utteranceId, SpeechState.PREPARING)

        // A request made while init is still pending is dropped with INITIALING, not queued.
        if (tts != null && !ttsReady) {
            stop(utteranceId, SpeechReason.INITIALING)
        } else if (tts == null) {
            initEngine(context) { ready ->
                speakAfterInit(utteranceId, text, streamType, locale, ready)
            }
        } else {
            // A null language set is not treated as empty here; only an empty one fails.
            if (tts!!.availableLanguages?.isEmpty() == true) {
                stop(utteranceId, SpeechReason.LANGUAGE_NOT_AVAILABLE)
            } else {
                speakOrDetectLanguage(text, utteranceId, streamType, locale)
            }
        }
    }

    private fun speakAfterInit(
        utteranceId: String,
        text: String,
        streamType: Int,
        locale: Locale?,
        ready: Boolean,
    ) {
        // Drops a stale init result silently. Example: speak("a") starts init, then speak("b")
        // stops "a" and fails with INITIALING, leaving currentUtteranceId null; when init
        // finishes, "a" no longer matches, so neither is spoken.
        if (utteranceId != currentUtteranceId) {
            return
        } else if (!ready) {
            stop(utteranceId, SpeechReason.INIT_FAIL)
        } else if (tts?.availableLanguages?.isEmpty() == true) {
            stop(utteranceId, SpeechReason.LANGUAGE_NOT_AVAILABLE)
        } else {
            speakOrDetectLanguage(text, utteranceId, streamType, locale)
        }
    }

    private fun speakOrDetectLanguage(
        text: String,
        utteranceId: String,
        streamType: Int,
        locale: Locale?,
    ) {
        if (locale != null) {
            speakImpl(text, utteranceId, streamType, locale)
        } else {
            // Detection runs on Dispatchers.IO and speaking resumes on Main; stop cancels this
            // coroutine through job.cancelChildren.
            scope.launch {
                // Without an explicit locale, detect the language from the text first
                val speechFromLocale =
                    withContext(Dispatchers.IO) { identifyLanguage(text) }
                speakImpl(
                    text, utteranceId, streamType, speechFromLocale ?: defaultLocale
                )
            }
        }
    }

    private fun speakImpl(text: String, utteranceId: String, streamType: Int, locale: Locale) {
        if (tts == null) return
        // Tries the requested locale, then defaultLocale; any result other than not-supported or
        // missing-data counts as usable.
        var result = tts!!.setLanguage(locale)
        if (result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA) {
            result = tts!!.setLanguage(defaultLocale)
        }
        if (result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA) {
            error(TAG, "speak fail, language not available:$result")
            stop(utteranceId, SpeechReason.LANGUAGE_NOT_AVAILABLE)
        } else {
            debug(
                TAG,
                "speakImpl text:$text, utteranceId:$utteranceId, language:${tts!!.voice.locale}"
            )
            val params = bundleOf(
                TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID to utteranceId,
                TextToSpeech.Engine.KEY_PARAM_STREAM to streamType
            )
            // QUEUE_FLUSH discards anything still queued in the engine; SPEAKING is only set
            // later, when onStart reports this id.
            val speakResult = tts?.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId)
            if (speakResult != TextToSpeech.SUCCESS) {
                stop(utteranceId, SpeechReason.SPEECH_START_FAIL)
            }
        }
    }

    /**
     * With an id, only the current utterance is stopped, so late callbacks for older ids do
     * nothing; a null id stops whatever is current.
     */
    fun stop(utteranceId: String? = null, reason: SpeechReason = SpeechReason.NONE) {
        if (currentUtteranceId == null) {
            debug(
                TAG,
                "stop skipped1:$utteranceId, reason:$reason, currentState:$state, currentUtteranceId:$currentUtteranceId"
            )
            return
        } else if (state == SpeechState.IDLE) {
            debug(
                TAG,
                "stop skipped2:$utteranceId, reason:$reason, currentState:$state, currentUtteranceId:$currentUtteranceId"
            )
            return
        } else {
            debug(
                TAG,
                "stop:$utteranceId, reason:$reason, currentState:$state, currentUtteranceId:$currentUtteranceId"
            )
            if (utteranceId == null || (utteranceId == currentUtteranceId)) {
                val lastUtteranceId = currentUtteranceId
                currentUtteranceId = null
                job.cancelChildren()
                // The engine reports this stop back through onStop, which is then ignored.
                stoppingUtteranceId = lastUtteranceId
                tts?.stop()
                // lastUtteranceId is passed because currentUtteranceId was already cleared above.
                setState(lastUtteranceId, SpeechState.IDLE, reason)
            }
        }
    }

    /**
     * A transition to the same state is only logged and never broadcast; listeners are called
     * synchronously in registration order.
     */
    private fun setState(utteranceId: String?, newState: SpeechState, reason: SpeechReason = SpeechReason.NONE) {
        val oldState = state
        if (newState != oldState) {
            debug(
                TAG,
                "state changed:$oldState->$newState, reason:$reason, utteranceId:$utteranceId, currentUtteranceId:$currentUtteranceId"
            )
            state = newState
            listeners.forEach {
                it.onVerificationResult(utteranceId, oldState, newState, reason)
            }
        } else {
            error(
                TAG,
                "update state invalid:$oldState->$newState, reason:$reason, utteranceId:$utteranceId, currentUtteranceId:$currentUtteranceId"
            )
        }
    }

    /**
     * The engine may call these methods off the main thread, so each one hops onto scope before
     * reading shared fields.
     */
    private class UtteranceListener : UtteranceProgressListener() {
        override fun onDone(utteranceId: String) {
            scope.launch {
                stop(utteranceId, SpeechReason.SPEECH_DONE)
            }
        }

        override fun onError(utteranceId: String) {
            // Forwards to the two-argument form, using the SPEECH_ERROR ordinal as an error code
            // that is only logged.
            onError(utteranceId, SpeechReason.SPEECH_ERROR.ordinal)
        }

        override fun onStart(utteranceId: String) {
            scope.launch {
                // A start reported for any id other than the current one only logs and leaves
                // state unchanged.
                if (utteranceId == currentUtteranceId) {
                    setState(utteranceId, SpeechState.SPEAKING)
                } else {
                    error(TAG, "onStart utteranceId not match:$utteranceId - $currentUtteranceId")
                }
            }
        }

        override fun onStop(utteranceId: String, interrupted: Boolean) {
            scope.launch {
                error(TAG, "onStop:$utteranceId, interrupted:$interrupted")
                // Any onStop not caused by stop becomes SPEECH_STOPPED, which still only takes
                // effect when the id matches the current utterance.
                if (utteranceId == stoppingUtteranceId) {
                    stoppingUtteranceId = null
                    return@launch
                }
                stop(utteranceId, SpeechReason.SPEECH_STOPPED)
            }
        }

        override fun onError(utteranceId: String, errorCode: Int) {
            scope.launch {
                error(TAG, "onError:$utteranceId, errorCode:$errorCode")
                stop(utteranceId, SpeechReason.SPEECH_ERROR)
            }
        }
    }
}
