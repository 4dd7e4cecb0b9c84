/*
 * Collects the settings of one outgoing SMS before it is sent: recipients, user data as a String
 * or byte array with its type, mode, delivery-report and reply requests, message class, validity
 * period, ports, progress dialog and whether to save to the sent folder. The constructor sets
 * defaults and reads the save choice from SMSSettings at creation. Once the send is done,
 * completed() marks the reference message with the stored flag through SMSFolderManager.
 */
package apps.sms;

import danger.parsing.SMSParserConstants;

import java.util.Vector;

final class SMSTransaction implements SMSCommands, SMSParserConstants
{
    /**
     * Kept in insertion order with no duplicate check; getRecipients hands out this same Vector,
     * so a caller that changes it changes the transaction.
     */
    private final Vector mRecipients = new Vector();
    /**
     * Holds either a String or a byte array, so readers of getUserData must check the type; it is
     * the empty string until set.
     */
    private Object mUserData = "";
    private int mUserDataType;
    private int mMode;
    private boolean mRequestDeliveryReport;
    private boolean mRequestReply;
    private SMSMessageContainer mReferenceMessage;
    /**
     * Stays 0 unless setReferenceFlag is called, and is read only by completed().
     */
    private int mReferenceFlag;
    private int mMessageClass;
    private SMSProgressDialog mProgressDialog;
    private boolean mSaveToSentFolder;
    private int mMessageValidityPeriod ;
    /**
     * Both ports stay 0 until setPorts is called.
     */
    private int mSrcPort;
    private int mDstPort;

  
    public SMSTransaction()
    {
        mReferenceFlag = 0;
        mUserDataType = 0;
        mMessageClass = 4;
        // Only a setting value of 1 turns saving on; any other value leaves it off. Later settings
        // changes do not reach a transaction already built.
        mSaveToSentFolder = (SMSSettings.instance().getSaveOutgoingMessages() == 1) ? true:false;
    mMessageValidityPeriod = 4;

    }
  
  
    public final void addRecipient(String recipient)
    {
        mRecipients.addElement(recipient);
    }
    public final Vector getRecipients()
    {
        return(mRecipients);
    }

    public final boolean getRequestDeliveryReport()
    {
        return(mRequestDeliveryReport);
    }
    public final void setRequestDeliveryReport(boolean requestDeliveryReport)
    {
        mRequestDeliveryReport = requestDeliveryReport;
    }

    public final boolean getRequestReply()
    {
        return(mRequestReply);
    }
    public final void setRequestReply(boolean requestReply)
    {
        mRequestReply = requestReply;
    }

    public final int getMessageClass()
    {
        return(mMessageClass);
    }
    public final void setMessageClass(int messageClass)
    {
        mMessageClass = messageClass;
    }

    public final SMSProgressDialog getProgressDialog()
    {
        return(mProgressDialog);
    }
    public final void setProgressDialog(SMSProgressDialog progressDialog)
    {
        mProgressDialog = progressDialog;
    }

    public final void setUserData(String userData)
    {
        //note that this method can be called over and over again, 
        //and the previous data may get lost.
        mUserData = userData;
    }
    public final void setUserData(byte[] userData)
    {
        //note that this method can be called over and over again, 
        //and the previous data may get lost.
        mUserData = userData;
    }
    public final Object getUserData()
    {
        return(mUserData);
    }

    public final void setUserDataType(int userDataType)
    {
        mUserDataType = userDataType;
    }
    public final int getUserDataType()
    {
        return(mUserDataType);
    }
  
    public final void setReferenceMessage(SMSMessageContainer referenceMessage)
    {
        mReferenceMessage = referenceMessage;
    }
    public final SMSMessageContainer getReferenceMessage()
    {
        return(mReferenceMessage);
    }
    public final void setReferenceFlag(int referenceFlag)
    {
        mReferenceFlag = referenceFlag;
    }
  
    public final void setMode(int mode)
    {
        mMode = mode;
    }
    public final int getMode()
    {
        return(mMode);
    }

    public final void completed()
    {
        // Without a reference message this does nothing; otherwise it sets the flag to true on
        // that message and never clears it.
        if(mReferenceMessage != null){
            SMSFolderManager.instance().setFlagOnMessage(mReferenceFlag, true, mReferenceMessage);
        }
    }
    public final void setSaveToSentFolder(boolean saveToSentFolder)
    {
        mSaveToSentFolder = saveToSentFolder;
    }
    public final boolean getSaveToSentFolder()
    {
        return(mSaveToSentFolder);
    }
  
    /**
    * Returns the message validity period.
    *
    * @return message validity period as an integer
    *
    */
    public final int getMessageValidityPeriod()
    {
        return mMessageValidityPeriod;
    }
  
  
    /**
    * Sets the message validity period.
    *
    * @param messageValidity validity period as an integer
    *
    */
    public final void setMessageValidityPeriod( int messageValidity ) 
    {
        mMessageValidityPeriod = messageValidity;
    }
  
  
    /**
    * Set source & destination ports.
    *
    * @param srcPort source port
    * @param dstPort destination port
    *
    */
    public final void setPorts ( int srcPort , int dstPort )
    {
        mSrcPort = srcPort;
        mDstPort = dstPort;
    }
  
    public final int getSrcPort()
    {
        return mSrcPort;
    }
  
    public final int getDstPort()
    {
        return mDstPort;
    }
  
  
}
