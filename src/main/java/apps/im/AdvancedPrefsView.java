/*
 * Keeps the advanced IM preference checkboxes in step with IMPrefs. Reset snapshots the stored
 * values into the int fields and shows them in the controls. SaveSettings compares each control
 * with that snapshot and writes back only the values that changed. Init must run after onDecoded,
 * because Reset uses the controls that onDecoded looks up.
 */
package apps.im;

import danger.app.Event;
import danger.ui.CheckBox;
import danger.ui.GroupBox;
import danger.ui.ScrollView;

public class AdvancedPrefsView extends ScrollView implements IMResources, IMEvents {
    int mShowAsIdle;
    int mReconnectAutomatically;
    int mDoAcceptMessage;
    int mDisableCancel;
    CheckBox mShowAsIdleCheckBox;
    CheckBox mReconnectAutomaticallyCheckBox;
    GroupBox mAcceptMessageGroup;
    CheckBox mAcceptMessageCheckBox;
    GroupBox mDisableCancelGroupBox;

    @Override
	public void onDecoded() {
        // Controls are found by resource ID once the view is decoded. Reset dereferences these
        // fields, so it fails if this lookup has not run.
        mShowAsIdleCheckBox = (CheckBox)getDescendantWithID(1);
        mReconnectAutomaticallyCheckBox = (CheckBox)getDescendantWithID(2);
        mAcceptMessageCheckBox = (CheckBox)getDescendantWithID(3);
        mAcceptMessageGroup = (GroupBox)getDescendantWithID(4);
        mDisableCancelGroupBox = (GroupBox)(getDescendantWithID(6));
    }

    final void Init(IM inApp) {
        Reset();
    }

    void Reset() {
        // Positive preference values collapse to 1, and zero or below to 0. An idle timeout of 5
        // therefore shows the box checked and snapshots as 1.
        mShowAsIdle =  (IMPrefs.GetDoIdleTimeout() > 0 ? 1 : 0);
        mReconnectAutomatically = (IMPrefs.GetReconnectAutomatically() > 0 ? 1 : 0);
        mDoAcceptMessage = IMPrefs.GetDoAcceptMessage();
        mDisableCancel   = IMPrefs.GetDisableCancel();
        mShowAsIdleCheckBox.setValue(mShowAsIdle);
        mReconnectAutomaticallyCheckBox.setValue(mReconnectAutomatically);
        mAcceptMessageCheckBox.setValue(mDoAcceptMessage);
        mDisableCancelGroupBox.setValue(mDisableCancel);
        invalidate();
    }

    @Override
	public final boolean receiveEvent(Event e) {
        switch (e.type) {
        case EVENT_RESET_SMILEY_OVERRIDES:
            IM.ResetSmileys();
            return true;

        default:
            return super.receiveEvent(e);
        }
    }

	/**
	 * Because only changed controls are written, an untouched box leaves its preference exactly as
	 * stored. A snapshot of 1 from an idle timeout of 5 with the box still checked keeps the 5.
	 */
	final void SaveSettings() {
		if (mShowAsIdle != mShowAsIdleCheckBox.getValue())
			IMPrefs.SetDoIdleTimeout(mShowAsIdleCheckBox.getValue());

		if (mReconnectAutomatically != mReconnectAutomaticallyCheckBox.getValue())
			IMPrefs.SetReconnectAutomatically(mReconnectAutomaticallyCheckBox.getValue());

		if (mDoAcceptMessage != mAcceptMessageCheckBox.getValue())
			IMPrefs.SetDoAcceptMessage(mAcceptMessageCheckBox.getValue());

		if (mDisableCancel != mDisableCancelGroupBox.getValue())
			IMPrefs.SetDisableCancel(mDisableCancelGroupBox.getValue());
	}
}
