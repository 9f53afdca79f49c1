/*
 * Holds the outcome of a phone verification step: a completion flag, a verification id and an SMS
 * code, with chaining setters for the two strings.
 */
package app.event;

/**
 * FirebaseVerification 的验证事件
 */
public class FirebaseVerificationEvent {
    public boolean completed;
    public String verificationId;
    public String smsCode;

    public String getVerificationId() {
        return verificationId;
    }

    /**
     * Returns the flag set by setCompleted, which returns void and so cannot be chained.
     */
    public boolean isVerified() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Returns this, so new FirebaseVerificationEvent().setVerificationId(id).setSmsCode(code)
     * builds an event in one expression.
     */
    public FirebaseVerificationEvent setSmsCode(String smsCode) {
        this.smsCode = smsCode;
        return this;
    }

    public FirebaseVerificationEvent setVerificationId(String verificationId) {
        this.verificationId = verificationId;
        return this;
    }

    @Override
    public String toString() {
        return "FirebaseVerificationEvent{" +
                "isCompleted=" + completed +
                ", verificationId='" + verificationId + '\'' +
                ", smsCode='" + smsCode + '\'' +
                '}';
    }
}
