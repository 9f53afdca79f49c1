/*
 * Delivers a number, its previous and checked SpeechState and a SpeechReason in a single callback
 * method.
 */
package app.speech;

public interface VerificationCallback {

    void onVerificationResult(String number, SpeechState prev, SpeechState check, SpeechReason result);

}
