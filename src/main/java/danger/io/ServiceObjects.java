package danger.io;

import danger.internal.TimeZone;
import danger.system.Settings;

import java.io.IOException;

/**
 * The objects the service itself (not an app) exchanges with the device; their encoding is
 * described at the top of Service.
 */
public class ServiceObjects
{
	/**
	 * The new account registration asks the service for (class 202).
	 */
	public static class CreateAccountInfo implements Storable
	{
		/**
		 * Fields start as "" rather than null, so writeToStream has a string to write for any
		 * field whose setter was never called.
		 */
		private String mUsername = "";
		private String mPassword = "";
		private String mFirstName = "";
		private String mLastName = "";
		private String mSecretQuestion = "";
		private String mSecretQuestionAnswer = "";
		/** The device's zone until the user picks one. */
		private int mTimeZoneID = TimeZone.getDefault().getID();

		public String getUsername()                 { return mUsername; }
		public void setUsername(String s)           { mUsername = s; }
		public String getPassword()                 { return mPassword; }
		public void setPassword(String s)           { mPassword = s; }
		public String getFirstName()                { return mFirstName; }
		public void setFirstName(String s)          { mFirstName = s; }
		public String getLastName()                 { return mLastName; }
		public void setLastName(String s)           { mLastName = s; }
		public String getSecretQuestion()           { return mSecretQuestion; }
		public void setSecretQuestion(String s)     { mSecretQuestion = s; }
		public String getSecretQuestionAnswer()     { return mSecretQuestionAnswer; }
		public void setSecretQuestionAnswer(String s) { mSecretQuestionAnswer = s; }
		public int getTimeZoneID()                  { return mTimeZoneID; }
		public void setTimeZoneID(int id)           { mTimeZoneID = id; }

		/**
		 * This order is the wire order. readFromStream reads the same order and ignores the
		 * version, so adding a field means changing both together.
		 */
		public void writeToStream(ObjectOutputStream out) throws IOException
		{
			out.writeString(mUsername);
			out.writeString(mPassword);
			out.writeString(mFirstName);
			out.writeString(mLastName);
			out.writeString(mSecretQuestion);
			out.writeString(mSecretQuestionAnswer);
			out.writeInt(mTimeZoneID);
		}

		public void readFromStream(ObjectInputStream in, int version) throws IOException
		{
			mUsername = in.readString();
			mPassword = in.readString();
			mFirstName = in.readString();
			mLastName = in.readString();
			mSecretQuestion = in.readString();
			mSecretQuestionAnswer = in.readString();
			mTimeZoneID = in.readInt();
		}

		public int getClassID()      { return Service.kClassCreateAccount; }
		public int getClassVersion() { return 1; }
	}

	/**
	 * The service's answer to CreateAccountInfo (class 203): 1 created, 100 the user already has
	 * an account, -1 .. -7 refused (-2 and -6: the username is taken or reserved), and for those
	 * a comma-separated list of usernames to offer instead.
	 */
	public static class CreateAccountResult implements Storable
	{
		int mResult;
		String mSuggestedUsernames = "";

		public int GetResult()
		{
			return mResult;
		}

		public String GetSuggestedUsernames()
		{
			return mSuggestedUsernames;
		}

		/**
		 * The order is result, then suggestions, matching readFromStream.
		 */
		public void writeToStream(ObjectOutputStream out) throws IOException
		{
			out.writeInt(mResult);
			out.writeString(mSuggestedUsernames);
		}

		public void readFromStream(ObjectInputStream in, int version) throws IOException
		{
			mResult = in.readInt();
			// The suggestions string is read for every result, so the service sends one even when
			// it is empty.
			mSuggestedUsernames = in.readString();
		}

		public int getClassID()      { return Service.kClassCreateAccountResult; }
		public int getClassVersion() { return 1; }
	}

	/**
	 * The user's time zone and 12/24 hour format, for the service's time stamps (class 204).
	 */
	public static class ServiceTimeSettings implements Storable
	{
		int mTimeZoneID;
		int mTimeFormat;

		/**
		 * Sends the current settings; while the service is out of reach nothing is sent.
		 */
		public static void Send()
		{
			ServiceTimeSettings s = new ServiceTimeSettings();

			// The zone and format are taken at send time, not kept, so a later change needs
			// another Send.
			s.mTimeZoneID = TimeZone.getDefault().getID();
			s.mTimeFormat = Settings.getTimeFormat();
			// false makes the send quiet: while the service is out of reach this object is not
			// sent, and nothing here tries again.
			Service.send(s, false);
		}

		public void writeToStream(ObjectOutputStream out) throws IOException
		{
			out.writeInt(mTimeZoneID);
			out.writeInt(mTimeFormat);
		}

		public void readFromStream(ObjectInputStream in, int version) throws IOException
		{
			mTimeZoneID = in.readInt();
			mTimeFormat = in.readInt();
		}

		public int getClassID()      { return Service.kClassTimeSettings; }
		public int getClassVersion() { return 1; }
	}
}
