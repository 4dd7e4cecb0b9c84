package apps.email;

import danger.app.AppResources;
import danger.app.Event;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.Menu;
import danger.ui.ScreenWindow;

/**
* This is the Account Setup dialog window.<br>
* <br>
* Other classes can edit or add new accounts via this window.
* Editing can be done either in Standard info mode or Advanced info mode.
*/
public class ProfileEditWindow extends ScreenWindow
implements EmailCommands, EmailEvents, EmailResources, AppResources
{
    static String[] sServices = {};
    static String[] sServiceProtocols = {};
    static String[] sServiceServers = {};
    static String[] sServiceFromServers = {};
    static int[] sServicePorts = {};

    ProfileEditView mView;
    MailProfile mProfile;
    boolean mMoreChoices;
    boolean mIsNew, mIsEdit;

    /**
    * Clears the profile's slot when a new account is cancelled,
    * then refreshes the accounts window.
    */
    private final void Discard (){

        MailPrefs.SetProfile (null, mProfile.GetSlot (), false);
        Email.GetInstance ().GetAccountsWindow ().Refresh ();
    }

    /*
    * This method handles all of the Events produced by this window.
    * Common events are handled inline.
    */
    public final boolean receiveEvent(Event e)
    {
        switch(e.type)
        {
            // save changes or add profile
            case EVENT_SAVE:
            if(mView.IsValidInfo(mMoreChoices))
            {
                mView.SaveSettings(mMoreChoices);
                Email.GetInstance().GetAccountsWindow().Refresh();
                this.hide();
            }
            return true;

            // cancel
            case EVENT_CANCEL:
            if (mIsEdit == false)
                Discard ();
            this.hide();
            return true;

            // switch to the advanced choices
            case 45:
            int netStat = mView.SaveFields(mMoreChoices);
            if (mMoreChoices == false)
            {
                if (mProfile.GetSlot () != 0)
                    CompleteEmptyFields ();
                mMoreChoices = true;
            }
            mView.removeAllChildren ();
            mView.Init(mProfile, mIsNew, mMoreChoices, netStat);
            return true;

            default:return super.receiveEvent(e);
        }
    }

    // Fills the From and Reply-To names with the user's full name.
    private final void CompleteEmptyFields ()
    {

        String fullName = Settings.getUserFirstName () + ' ' + Settings.getUserLastName ();
        mProfile.SetFromName (fullName);
        mProfile.SetReplyToName (fullName);
    }

    /**
* This is the constructor function for this class.
*/
    public ProfileEditWindow(MailProfile inProfile, boolean inIsNew)
    {
        mProfile = inProfile.Clone ();
        mIsNew = inIsNew;
        mIsEdit = (inIsNew ? false : true);
        mMoreChoices = false;
        if (mProfile.GetSlot () == 0)
        {
            if (mProfile.GetSendCopies ())
                mMoreChoices = true;
        }
        else
        {
            if (mIsEdit)
                mMoreChoices = true;
        }

        if(inIsNew == true)
        {
            setTitle(Email.GetInstance().getString(R.strEnterAcct));
        }
        else
        {
            setTitle(Email.GetInstance().getString(R.strEditAcct));
        }
        setIcon(Email.GetInstance().getBitmap(R.bmpPersonal));

        mView = new ProfileEditView();
        mView.setPosition(0, 0);
        mView.setActualSize(this.getWidth(), this.getHeight());
        this.addChild(mView);
        mView.Init(mProfile, inIsNew, mMoreChoices, 0);
        mView.show();
        this.setFocusedChild(mView);

        Menu menu = this.getActionMenu();
        menu.addItem(Strings.get(-9071), EVENT_SAVE, 0, null, this).setShortcut('\u0002');
        menu.addDivider();
        menu.addItem(Strings.get(-9026), EVENT_CANCEL, 0, null, this).setShortcut('\u0010');

    }

}
