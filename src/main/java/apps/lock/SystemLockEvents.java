package apps.lock;

public interface SystemLockEvents {
    /**
     * Wrapped inside the event that showEmergencyPhone sends to the phone app.
     */
    final static int EVENT_RETURN_TO_PRIVACY_UNLOCK = 0x8001;
}
