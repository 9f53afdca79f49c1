package app.event;

/**
 * Posted when the client's provisioning fails (MtcCliProvisionDidFailNotification).
 */
public class ProvisionFailedEvent {
}
