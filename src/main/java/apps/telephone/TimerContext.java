package apps.telephone;

/**
 * Wraps Object handles that need to be passed to TimerWrapper.
 * Remembers the wrapped Object and passes it back when the associated
 * Timer signal is processed.
 */
final class TimerContext {

	/** Timer timeout type */
	final int mType;
	/** Handle for an Object to associate with a Timer */
	Object mArg1;

	/**
	 * Constructor remembers the timer type.
	 */
	TimerContext(int type) {
		mType = type;
	}

}
