/*
 * Holds an integer timer type, such as one of the privacy-lock codes defined here.
 */
package apps.launcher;

final class TimerContext {

	// PrivacyLock codes
	 final static int kPrivacyLockVerifyCode = 5;
	 final static int kPrivacyLockEnabled = 6;
	 final static int kPrivacyLockCodeMismatch = 7;

	 int mType;
	
	 TimerContext(int type) {
	    mType = type;
	}
}
