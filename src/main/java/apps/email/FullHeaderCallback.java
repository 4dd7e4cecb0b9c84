package apps.email;

import danger.app.Listener;

/**
 * Utility class used to hold information for a FullHeaderCallback routine.
 */

final class FullHeaderCallback
{
/**
 * A plain holder whose fields are filled and read by other code.
 */
Listener	mListener;
int		mRefCon;
int			mIndex;
String	mFolder;
int		mCommand;
int		mErrorCommand;
MailBody	mMailBody;

} /* FullHeaderCallback */
