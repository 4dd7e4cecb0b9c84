package apps.lock;

/**
 * Implemented by DefaultPrivacyUnlockWindow, though it declares no members.
 */
public interface SystemLockResources {
}
