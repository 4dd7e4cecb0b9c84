package danger.lock;

import danger.ui.Container;

/**
 * A view a passcode window can be built from; the lock app keeps one per selected look.
 */
public class CustomPrivacyUnlockView extends Container
{
}
