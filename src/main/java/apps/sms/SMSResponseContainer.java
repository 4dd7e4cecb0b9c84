/*
 * Bundles the outcome of one request: a result code (kOk or one of the negative failure kinds), a
 * numeric error code, an ATDriverError and a list of response tokens.
 */
package apps.sms;

import danger.system.phone.ATDriverError;

import java.util.ArrayList;
import java.util.List;

final public class SMSResponseContainer {

	/**
	 * Of these four codes, kOk is the only positive one, so result < 0 tests for any failure.
	 */
	static final int kOk = 1;
	static final int kError = -1;
	static final int kCMSError = -2;
	static final int kATDriverError = -3;

	private int mResult;
	private int mErrorCode;
	private ATDriverError mATDriverError;
	private List mTokens;

	/**
	 * Default constructor.  List of tokens is initialized here.  You may
	 * send it a result code now, or wait until later.
	 */
	public SMSResponseContainer(int result) {
		this.mResult = result;
		mTokens = new ArrayList();
	}

	public final void addToken(Object token) {
		mTokens.add(token);
	}
	
	public final Object tokenAt(int index) {
		return mTokens.get(index);
	}
	
	/**
	 * Stores the given list itself, replacing the one the constructor made, so later changes
	 * through either reference show in both.
	 */
	public final void setTokens(List tokens) {
		this.mTokens = tokens;
	}
	
	public final List getTokens() {
		return this.mTokens;
	}
	
	public final int getTokenCount() {
		return mTokens.size();
	}

	public final void setResult(int result) {
		this.mResult = result;
	}

	public final int getResult() {
		return this.mResult;
	}

	public final void setErrorCode(int code) {
		this.mErrorCode = code;
	}

	public final int getErrorCode() {
		return this.mErrorCode;
	}

	public final void setATDriverError(ATDriverError atError) {
		this.mATDriverError = atError;
	}

	public final ATDriverError getATDriverError() {
		return this.mATDriverError;
	}

}
