/*
 * Maintains a vertical stack of recipient entry fields under a single label, and grows or shrinks
 * the container as fields are added or emptied. Child 0 is always the label and children 1 onward
 * are the text fields, so every index calculation adds or subtracts one for the label. reset
 * builds the starting layout of the label and one field. Typing a comma or semicolon in a
 * non-empty field appends another field below the last one, and an empty field that loses focus is
 * removed. Each add, remove and field edit sends a copy of the caller-supplied contents-changed
 * event, and each height change goes to the parent's reflowChildren so that the views below move
 * with it.
 */
package apps.sms;

import danger.app.Event;
import danger.internal.DialTextField;
import danger.ui.Container;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.View;

public final class SMSMultiAddressView extends danger.ui.Container implements SMSCommands, SMSResources {
	private int mMaximumRecipientFields;
	private Event mContentsChangedEvent;
	/**
	 * Whether fields show the comma hint; setShowCommaHint compares against it to skip repeated
	 * updates, and each new field copies it.
	 */
	private boolean mShowHint = true;
	private static final int SCROLL_HOT_ZONE_MARGIN = 20;

	/**
	 * Rebuilds the children from scratch through reset, so whatever children were decoded are
	 * replaced by the label and a single empty field.
	 */
	public final void onDecoded() {
		super.onAddedToParent();
		reset();
	}

	public final void setMaxRecipientFields(int max) {
		mMaximumRecipientFields = max;
	}

	public final void setContentsChangedEvent(Event event) {
		mContentsChangedEvent = event;
	}

	/**
	 * Adding is refused at the field limit and also while any existing field is empty, so blank
	 * recipients cannot stack up; with the default limit of 10 and 10 fields present, this returns
	 * false before any field is checked.
	 */
	public final boolean canAddRecipientField() {
		int current_field_count = childCount() - 1;

		if (current_field_count >= mMaximumRecipientFields) {
			return false;
		} else {
			for (int i = 0; i < current_field_count; i++) {
				DialTextField dialtf = (DialTextField) getChildAt(i + 1);

				if (dialtf.toString() == null || dialtf.toString().length() < 1) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Focus is moved first so the old field can be compared with the newly focused one. An empty
	 * field that lost focus is removed, and when focus could not move past the last field, an
	 * empty last field is removed too. removeField still refuses to drop the first field.
	 */
	public final boolean advanceFocus() {
		boolean returnValue;
		DialTextField oldTextField = (DialTextField) getFocusedChild();

		returnValue = super.advanceFocus();

		if (oldTextField != getFocusedChild() && oldTextField.toString().length() == 0) {
			removeField(oldTextField);
		} else if (!returnValue && childCount() > 1 && oldTextField.toString().length() == 0) {  // that was last text Field
			removeField(oldTextField);
		}

		return returnValue;
	}

	public final boolean reverseFocus() {
		boolean returnValue;
		DialTextField oldTextField = (DialTextField) getFocusedChild();

		returnValue = super.reverseFocus();

		if (oldTextField != getFocusedChild() && oldTextField.toString().length() == 0) {
			removeField(oldTextField);
		}

		return returnValue;
	}

	/**
	 * The view height is set to the bottom of the field, and the difference from the old height is
	 * passed to the parent, which must be a Container, so the layout below shifts by the same
	 * amount.
	 */
	public final void reset() {
		StaticText label;
		DialTextField dialtf;

		removeAllChildren();

		label = new StaticText(SMS.getInstance().getString(35));
		label.setTransparent(true);
		label.setPosition(4, 4);
		label.show();
		addChild(label);

		dialtf = new SMSTextField();
		dialtf.setEvent(new Event(this, kCmd_AddressFieldContentsChanged));

		Layout.positionToRight(dialtf, label, 4);
		Layout.alignVertical(dialtf, label);

		dialtf.setWidth(getWidth() - dialtf.getLeft());
		dialtf.show();

		addChild(dialtf);

		int oldHeight = getHeight();
		setHeight(getLastChild().getBottom());

		((Container) getParent()).reflowChildren(this, getHeight() - oldHeight);

		setFocusedChild(dialtf);
	}

	/**
	 * Each field's own event arrives as kCmd_AddressFieldContentsChanged. A new Event built from
	 * the configured one is sent each time, and the event counts as handled even when none is
	 * configured.
	 */
	public final boolean receiveEvent(Event e) {
		switch (e.type) {
		case kCmd_AddressFieldContentsChanged:
			if (mContentsChangedEvent != null) {
				sendEvent(new Event(mContentsChangedEvent));
			}
			return true;
		}

		return super.receiveEvent(e);
	}

	/**
	 * Only the first recipient field (child 1) is written here and read in hasDialableSelection.
	 */
	public final void setPhoneNumber(String number) {
		DialTextField textfield = (DialTextField) getChildAt(1);
		textfield.setText(number);
	}

	public final boolean hasDialableSelection() {
		DialTextField textfield = (DialTextField) getChildAt(1);
		return textfield.hasDialableSelection();
	}

	/**
	 * Returns one entry per text field in screen order, empty ones included; the label at child 0
	 * is skipped.
	 */
	public final String[] getAddresses() {
		int howMany = childCount() - 1;
		String [] addresses = new String [howMany];

		for (int i = 0; i < howMany; i++) {
			DialTextField dialtf = (DialTextField) getChildAt(i + 1);
			addresses[i] = dialtf.toString();
		}
		return addresses;
	}

	final void addRecipientField() {
		if (!canAddRecipientField()) {
			return;
		}

		// The last child is the bottom field. Placing the new field 2 pixels below it makes
		// heightChange that field's height plus 2, so a 20-pixel field grows the view by 22.
		DialTextField  dialtf       = (DialTextField) getLastChild();
		SMSTextField   newtextfield = new SMSTextField();

		newtextfield.setEvent(new Event(this, kCmd_AddressFieldContentsChanged));

		Layout.positionBelow(newtextfield, dialtf, 2);
		Layout.alignLeft(newtextfield, dialtf);

		newtextfield.setWidth(dialtf.getWidth());

		newtextfield.setShowCommaHint(mShowHint);
		newtextfield.show();

		addChild(newtextfield);

		int heightChange = newtextfield.getTop() - dialtf.getTop();

		setHeight(getHeight() + heightChange);
		((Container) getParent()).reflowChildren(this, heightChange);

		if (mContentsChangedEvent != null) {
			sendEvent(new Event(mContentsChangedEvent));
		}

		setFocusedChild(newtextfield);

		// Once the limit is reached the hint is hidden on every field, because
		// canAddRecipientField will now refuse another separator.
		if (childCount() - 1 >= mMaximumRecipientFields) {
			setShowCommaHint(false);
		}

		return;
	}

	private final void removeField(DialTextField field) {
		int    index = getChildIndex(field);

		// the first recipient field (right after the label) is never removed
		if (index <= 1) {
			return;
		}

		// Uses the same gap of field height plus 2 as adding, so a removal exactly undoes an
		// insertion; every later sibling shifts up by this amount.
		int    delta = field.getHeight() + 2;

		for (View v = getChildAt(index+1); v != null; v = v.getSibling()) {
			v.setTop(v.getTop() - delta);
		}

		removeChild(field);

		setHeight(getHeight() - delta);
		((Container) getParent()).reflowChildren(this, delta * -1);

		if (mContentsChangedEvent != null) {
			sendEvent(new Event(mContentsChangedEvent));
		}

		// After a removal the count is below the limit again, so the hint is turned back on.
		setShowCommaHint(true);
	}

	/**
	 * Commas and semicolons act as recipient separators and are never typed as text. Key down adds
	 * a field only when this field has text, and key up is swallowed to match.
	 */
	private final class SMSTextField extends DialTextField {
		public final boolean eventKeyDown(char key, Event e) {
			if (key == ',' || key == ';') {
				if (length() > 0) {
					triggerMenuSelection();
					addRecipientField();
				}
				return true;
			}
			return super.eventKeyDown(key, e);
		}

		public final boolean eventKeyUp(char key, Event e) {
			if (key == ',' || key == ';') {
				return true;
			}
			return super.eventKeyUp(key, e);
		}
	}

	/**
	 * Does nothing when the value is unchanged; otherwise it pushes the new setting to every
	 * recipient field among the children.
	 */
	private final void setShowCommaHint(boolean showHint) {
		if (showHint == mShowHint) {
			return;
		}
		mShowHint = showHint;
		for (View v = getFirstChild(); v != null; v = v.getSibling()) {
			if (v instanceof SMSTextField) {
				((SMSTextField)v).setShowCommaHint(mShowHint);
			}
		}
	}

	/**
	 * The default limit is ten recipient fields, and SCROLL_HOT_ZONE_MARGIN of 20 is passed to
	 * setScrollFocusMargin.
	 */
	public SMSMultiAddressView() {
		setTransparent(true);
		mMaximumRecipientFields = 10;
		setScrollFocusMargin(SCROLL_HOT_ZONE_MARGIN);
	}

}
