/*
 * Reports talkie playback, typed through ImTracker.typeName, and talkie start results to
 * EventTracker.
 */
package app.analytics.events

object TalkieTracker {
    fun trackTalkiePlay(infoType: String) {
        EventTracker.trackWithPairs("talkiePlay", "type", ImTracker.typeName(infoType))
    }

    @JvmStatic
    fun trackTalkieStart(result: String) {
        EventTracker.trackWithPairs("talkieStart", "result", result)
    }
}
