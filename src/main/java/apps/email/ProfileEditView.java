/*
 * Builds a scrollable form for editing one mail profile and writes the edits back to it. Init
 * creates the controls, choosing which ones from the profile slot and the more-choices flag; slot
 * 0 gets no server, login, password, protocol or folder controls. receiveEvent reacts to the
 * protocol popup (66), the folder popup (90) and a new-folder name (91). SaveSettings calls
 * SaveFields, which compares each shown control with the profile, stores what differs and counts
 * the changes through SaveAddressingFields and SaveCopyFields, then passes the profile to
 * MailPrefs. IsValidInfo and every save method read the controls Init creates, so Init must run
 * first and with the same inMoreChoices value.
 */
package apps.email;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.MenuItem;
import danger.ui.PasswordTextField;
import danger.ui.Pen;
import danger.ui.PopupMenu;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

/**
 * Scroll view holding the profile editor; it also receives the popup exit events it registers on
 * its own controls.
 */
class ProfileEditView extends ScrollView implements EmailResources, EmailCommands, EmailStrings, ResourceIDs, EmailEvents
{
    /**
     * Lays groups out top to bottom: optional incoming-mail group, profile group, optional
     * copy-outgoing group, then the buttons. inChangesSoFar is added to mRedisplayed, so changes
     * counted on an earlier showing of the form are still reported by SaveFields.
     */
    final void Init(MailProfile inProfile, boolean inIsNew, boolean inMoreChoices, int inChangesSoFar)
    {
        GroupBox       direct_access_group = null;
        GroupBox       outlist_group = null;
        Font info_font = Font.findBoldSystemFont();
        int slot = inProfile.GetSlot();
        String titles[];

        mRedisplayed += inChangesSoFar;

        // The titles only size the label column: mRight is the widest label in the bold font plus
        // 4 pixels, and every input control starts at that x. The longer list covers the From and
        // Reply-To labels, which are shown only in this case.
        if (inMoreChoices || slot == 0) {
            titles = new String[10];
            titles[0] = Email.GetInstance().getString(222);
            titles[1] = Email.GetInstance().getString(225);
            titles[2] = Email.GetInstance().getString(228);
            titles[3] = Email.GetInstance().getString(234);
            titles[4] = Email.GetInstance().getString(235);
            titles[5] = Email.GetInstance().getString(230);
            titles[6] = Email.GetInstance().getString(231);
            titles[7] = Email.GetInstance().getString(232);
            titles[8] = Email.GetInstance().getString(233);
            titles[9] = Email.GetInstance().getString(224);
            mRight = StringUtils.widestWidth(titles, info_font) + 4;
        } else {
            titles = new String[6];
            titles[0] = Email.GetInstance().getString(222);
            titles[1] = Email.GetInstance().getString(225);
            titles[2] = Email.GetInstance().getString(228);
            titles[3] = Email.GetInstance().getString(234);
            titles[4] = Email.GetInstance().getString(235);
            titles[5] = Email.GetInstance().getString(224);
            mRight = StringUtils.widestWidth(titles, info_font) + 4;
        }

        setHasScrollbar(true);

        mProfile = inProfile;

        // incoming mail checking
        if (inMoreChoices && slot != 0) {
            // Created only for a non-zero slot with more choices; otherwise mCollect and
            // mRemoveMail stay null, and SaveFields reads them only under the same condition.
            direct_access_group = new GroupBox(Email.GetInstance().getString(215));
            direct_access_group.setAutoResize(true);
            direct_access_group.setSize(getContentWidth(), 12);
            addChild(direct_access_group);
            direct_access_group.show();

            mCollect = new CheckBox(Email.GetInstance().getString(220));
            mCollect.setPosition(5, 12);
            direct_access_group.addChild(mCollect);
            // The box is the inverse of the suspended flag: checked means mail is collected.
            // SaveFields inverts it back.
            if (mProfile.IsSuspended()) {
                mCollect.setValue(0);
            } else {
                mCollect.setValue(1);
            }
            mCollect.show();

            mRemoveMail = new CheckBox(Email.GetInstance().getString(221));
            Layout.positionBelow(mRemoveMail, mCollect, 5, 2);
            direct_access_group.addChild(mRemoveMail);
            if (mProfile.RemoveRetrievedMail()) {
                mRemoveMail.setValue(1);
            }
            mRemoveMail.show();

            direct_access_group.setFocusedChild(mCollect);
            setFocusedChild(direct_access_group);
        }

        // profile-info
        GroupBox profile_group = new GroupBox(Email.GetInstance().getString(227));
        profile_group.setAutoResize(true);
        profile_group.setSize(getContentWidth(), 20);
        if (inMoreChoices && slot != 0) {
            // direct_access_group is non-null only under this same condition; otherwise the
            // profile group keeps its default position at the top.
            Layout.positionBelow(profile_group, direct_access_group, 2);
        }
        addChild(profile_group);
        profile_group.show();

        TextField field;
        StaticText label;
        // Slot 0 builds none of these controls, so mProtocol, mServerAddress, mPort, mLogin,
        // mPassword and mFolder stay null there. SaveFields and IsValidInfo return before touching
        // them when the slot is 0.
        if (slot != 0) {
            // Protocol
            mProtocol = new PopupMenu("Protocol");
            mProtocol.setPosition(mRight, 12);
            mProtocol.setWidth(getContentWidth() - mRight - 5);
            profile_group.addChild(mProtocol);
            PopulateProtocolMenu();
            mProtocol.show();
            // Event 66 comes back to this view's receiveEvent when the user leaves the popup,
            // where the port and server are adjusted.
            mProtocol.setExitEvent(new Event(this, 66));
            label = new StaticText(Email.GetInstance().getString(224));
            label.setFont(info_font);
            Layout.positionToLeft(label, mProtocol, 2);
            label.setTop(mProtocol.getTop() + 2);
            profile_group.addChild(label);
            label.show();

            // Server Address
            field = AddField(profile_group, info_font, Email.GetInstance().getString(222), Email.GetInstance().getString(223), false, false);
            mServerAddress = field;
            field.setText(inProfile.GetServer());

            // TCP port
            field = AddField(profile_group, info_font, Email.GetInstance().getString(225), Email.GetInstance().getString(226), false, false);
            mPort = field;
            // Only digits are accepted, so SaveFields can turn the text straight into the port
            // with StringUtils.toInt.
            field.setInputFilter(TextInputFilter.newNumericFilter());
            field.setUseOverlay(true);
            field.setText(String.valueOf(inProfile.GetPort()));

            // Login
            field = AddField(profile_group, info_font, Email.GetInstance().getString(228), Email.GetInstance().getString(229), false, false);
            mLogin = field;
            field.setText(inProfile.GetLogin());
            field.setInputFilter(TextInputFilter.newLengthFilter(40));

            // Password
            mPassword = new PasswordTextField();
            mPassword.setCanSuperFocus(true);
            // Added by hand rather than through AddField because it needs a PasswordTextField; it
            // is placed below whatever control is currently lowest in the group, indented to the
            // input column.
            Layout.positionBelow(mPassword, profile_group.getBottomChild(), mRight, 2);
            mPassword.setWidth(getContentWidth() - mRight - 5);
            profile_group.addChild(mPassword);
            mPassword.insert(inProfile.GetPassword());
            mPassword.show();
            label = new StaticText(Email.GetInstance().getString(234));
            label.setFont(info_font);
            Layout.positionToLeft(label, mPassword, 2);
            Layout.alignVertical(label, mPassword);
            profile_group.addChild(label);
            label.show();

            // Folder
            mFolder = new PopupMenu("Folder");
            Layout.positionBelow(mFolder, mPassword, mRight, 2);
            mFolder.setWidth(getContentWidth() - mRight - 5);
            profile_group.addChild(mFolder);
            // Fills the popup and selects the profile's current folder, matched without regard to
            // case.
            PopulateFolderMenu(mProfile.GetFolder());
            mFolder.show();
            // Event 90 lets receiveEvent spot the trailing add-folder item and open the new-folder
            // dialog.
            mFolder.setExitEvent(new Event(this, 90));
            SetHelpText(profile_group, mFolder, Email.GetInstance().getString(236));
            label = new StaticText(Email.GetInstance().getString(235));
            label.setFont(info_font);
            Layout.positionToLeft(label, mFolder, 2);
            label.setTop(mFolder.getTop() + 2);
            profile_group.addChild(label);
            label.show();
        }

        if (inMoreChoices || slot == 0) {
            // Computed after the login and server fields are filled because getConstructedAddress
            // reads them; for slot 0 they are null and the result is "". A stored address equal to
            // this value is left out of the field, so the field stays blank and
            // SaveAddressingFields writes the constructed address back.
            String magicAddress = getConstructedAddress();

            // From Name
            field = AddField(profile_group, info_font, Email.GetInstance().getString(230), null, false, true);
            mFromName = field;
            field.setText(mProfile.GetFromName());

            // From Address
            field = AddField(profile_group, info_font, Email.GetInstance().getString(231), null, true, false);
            mFromAddress = field;
            String fromAddress = mProfile.GetFromAddress();
            if (!fromAddress.equals(magicAddress)) {
                field.setText(fromAddress);
            }

            // ReplyTo Name
            field = AddField(profile_group, info_font, Email.GetInstance().getString(232), null, false, true);
            mReplyToName = field;
            field.setText(mProfile.GetReplyToName());

            // ReplyTo Address
            field = AddField(profile_group, info_font, Email.GetInstance().getString(233), null, true, false);
            mReplyToAddress = field;
            String replyToAddress = mProfile.GetReplyToAddress();
            if (!replyToAddress.equals(magicAddress)) {
                field.setText(replyToAddress);
            }
        }

        // outlist options
        if (inMoreChoices) {
            // The checkbox itself is passed as the group's title.
            mCopyOutgoing = new CheckBox(Email.GetInstance().getString(251));
            // Checkbox value 1 means send copies, 0 means don't; SaveCopyFields maps any non-zero
            // value back to true.
            mCopyOutgoing.setValue(mProfile.GetSendCopies() ? 1 : 0);
            outlist_group = new GroupBox(mCopyOutgoing);
            outlist_group.setAutoResize(true);
            outlist_group.setSize(getContentWidth(), 12);
            addChild(outlist_group);
            Layout.positionBelow(outlist_group, profile_group, 2);
            outlist_group.show();

            mBlindMenu = new PopupMenu("CC/BCC");
            mBlindMenu.setPosition(15, 14);
            mBlindMenu.setWidth(60);
            outlist_group.addChild(mBlindMenu);
            mBlindMenu.show();
            mBlindMenu.addItem(Email.GetInstance().getString(109));    // blindChoice == 0
            mBlindMenu.addItem(Email.GetInstance().getString(110));    // blindChoice == 1
            if (mProfile.GetBlind()) {
                mBlindMenu.setValue(1);
            } else {
                mBlindMenu.setValue(0);
            }

            mCopyAddress = new AddressField();
            mCopyAddress.setCanSuperFocus(true);
            mCopyAddress.setText(mProfile.GetCopyAddress());
            // Starts 2 pixels right of the CC/BCC popup and takes the rest of the row, minus a 4
            // pixel margin.
            mCopyAddress.setPosition(15 + mBlindMenu.getWidth() + 2, 13);
            mCopyAddress.setWidth(getContentWidth() - mBlindMenu.getRight() - 4);
            outlist_group.addChild(mCopyAddress);
            mCopyAddress.show();
        }

        // Save, Save+more
        Button done = null;
        Button more = null;
        // A new profile in a non-zero slot gets its own button label from resource 245; slot 0 and
        // existing profiles share the system label.
        if (slot == 0) {
            done = new Button(Strings.get(-9071));
        } else if (inIsNew) {
            done = new Button(Email.GetInstance().getString(245));
        } else {
            done = new Button(Strings.get(-9071));
        }
        done.setShortcut('\002');
        // The done and more buttons send their events to the parent view, not to this view, so the
        // parent decides when to validate and save.
        done.setEvent(getParent(), 32775);
        if (outlist_group != null) {
            Layout.positionBelow(done, outlist_group, 2);
        } else {
            Layout.positionBelow(done, profile_group, 2);
        }
        done.setRight(getContentWidth() - 2);
        // More is shown only on the short form; its event 45 also goes to the parent.
        if (!inMoreChoices) {
            more = new Button(Email.GetInstance().getString(246));
            more.setEvent(getParent(), 45);
            more.setTop(done.getTop());
            Layout.positionToLeft(more, done, 2);
            addChild(more);
            more.show();

            // Set the initial focus when the more-choices button is shown
            if (slot == 0) {
                // mFromName exists here because slot 0 always builds the addressing fields.
                profile_group.setFocusedChild(mFromName);
            } else {
                profile_group.setFocusedChild(mServerAddress);
            }
        }

        // The group is focused before the done button is added, so the field chosen above, or
        // mCollect's group with more choices, receives initial focus.
        setFocusedChild(profile_group);
        addChild(done);
        done.show();
    }

    private final String getConstructedAddress()
    {
        String magicAddress = "";
        if (mLogin != null && mServerAddress != null) {
            String login = mLogin.toString();
            if (login.indexOf('@') != -1) {
                magicAddress = login;
            } else {
                String host = mServerAddress.toString();
                for (int i = 0; i < ProfileEditWindow.sServiceServers.length; ++i) {
                    if (host.equals(ProfileEditWindow.sServiceServers[i])) {
                        host = ProfileEditWindow.sServiceFromServers[i];
                        break;
                    }
                }
                if (login.length() != 0 && host.length() != 0) {
                    StringBuffer magic = new StringBuffer();
                    magic.append(login); magic.append('@'); magic.append(host);
                    magicAddress = magic.toString();
                }
            }
        }
        return magicAddress;
    }

    /**
     * Address field that shows the constructed address as a placeholder while it is empty and not
     * focused.
     */
    private static class MagicAddressField extends AddressField
    {
        /**
         * View whose login and server fields supply the placeholder text.
         */
        final ProfileEditView owner;

        public void paint(Pen p)
        {
            // push and pop keep pen changes made by the normal paint from affecting the
            // placeholder drawing.
            p.push();
            super.paint(p);
            p.pop();

            if (length() == 0 && ! isFocused())
            {
                p.push();
                // Draws in the style's colour 14 and the field's own font, 3 pixels in from the
                // edge, with the baseline set by the font ascent.
                p.setColor(mStyle.getColor(14));
                p.setFont(getFont());
                p.setClip(3, 3, getWidth() - 3, getHeight() - 3); // keep the placeholder inside the field border
                p.drawText(3, 3 + getFont().getAscent(), owner.getConstructedAddress());
                p.pop();
            }
        }

        private MagicAddressField(ProfileEditView owner) { this.owner = owner; }
    }

    /**
     * Handles the popup exit events registered in Init and the new-folder result; every other
     * event goes to ScrollView.
     */
    public final boolean receiveEvent(Event e)
    {
        int selvalue;
        String protocol;

        switch (e.type) {
        // Indexes below sProtocols.length are plain protocols, because PopulateProtocolMenu adds
        // them first in the same order. Example: moving from POP to IMAP/SSL sets the port to 993,
        // while choosing IMAP/SSL again keeps a port the user typed.
        case 66:
            selvalue = mProtocol.getValue();

            if (selvalue >= 0 && selvalue < sProtocols.length) {
                protocol = sProtocols[selvalue];

                // Reset the port number only if the protocol has changed.
                if (!mPreviousProtocol.equals(protocol)) {
                    mPort.setText(String.valueOf(sProtocolPorts[selvalue]));
                }
                mPreviousProtocol = protocol;
            } else if (selvalue >= 0) {
                MenuItem mi = mProtocol.getItem(selvalue);
                int index = ((Integer)mi.getUserData()).intValue();

                protocol = ProfileEditWindow.sServiceProtocols[index];
                String server = ProfileEditWindow.sServiceServers[index];
                int port = ProfileEditWindow.sServicePorts[index];

                mServerAddress.setText(server);
                mPort.setText(String.valueOf(port));

                mProtocol.setValue(0);
                for (int i = 0; i < sProtocols.length; i++) {
                    if (protocol.equals(sProtocols[i])) {
                        mProtocol.setValue(i);
                        break;
                    }
                }

                mPreviousProtocol = protocol;
            }
            return true;

        case 90:
            // Only the add-folder item lacks user data, because PopulateFolderMenu gives each
            // folder entry its title.
            selvalue = mFolder.getValue();
            MenuItem mi = mFolder.getItem(selvalue);
            if (mi.getUserData() == null) {
                // add folder
                AddDialog dialog = (AddDialog) Email.GetInstance().getDialog(166, null);
                // The dialog is given this view, and the folder name reaches it as the argument of
                // event 91.
                dialog.init(this);
                dialog.show();
            }
            return true;

        case 91:
            // If the folder can't be created, the popup is rebuilt with the profile's saved folder
            // selected so it no longer points at the add item.
            String folderName = (String)e.argument;
            if (Email.GetInstance().mBrowseWindow.NewFolder(folderName)) {
                // Make the folder popup reflect the new folder a.k.a. refill
                PopulateFolderMenu(folderName);
            } else {
                // Reset the popup to the folder of the active mail account
                PopulateFolderMenu(mProfile.GetFolder());
            }
            return true;

        default:
            return super.receiveEvent(e);
        }
    }

    /**
     * Adds a small borderless text box 2 pixels below inParent, indented 2 and 2 pixels narrower,
     * coloured with style colour 14. Because it becomes the group's lowest child, the next field
     * AddField places goes below the help text, not below inParent.
     */
    private final View SetHelpText(Container inContainer, View inParent, String inHelp)
    {
        StaticTextBox help = new StaticTextBox();
        Font font = Font.findFont("Bort7");
        help.setStyleColor(6, mStyle.getColor(14));
        help.setHasBorder(false);
        help.setFont(font);
        help.setWidth(inParent.getWidth() - 2);
        help.setLeft(inParent.getLeft() + 2);
        Layout.positionBelow(help, inParent, 2);
        help.setAutoResize(true);
        help.setText(inHelp);
        inContainer.addChild(help);
        help.show();
        return help;
    }

    /**
     * Rebuilds the folder popup from scratch, so it can be called again after a folder is created.
     * Only custom folders and the Inbox are listed. j counts the entries actually added, so
     * setValue gets the menu position, not the folder's index in the folder view. With no title
     * match the selection stays at 0. The final add item has no user data, which case 90 relies
     * on.
     */
    private final void PopulateFolderMenu(String folderBy)
    {
        MailFolderView folderView = Email.GetInstance().GetFolderView();
        int valueToSelect = 0;
        int numFolders = folderView.folderCount();

        mFolder.removeAllItems();
        mFolder.setValue(0);
        for (int i = 0, j = 0; i < numFolders; i++) {
            MailFolder folder = (MailFolder)folderView.getFolder(i);
            if (folder.IsCustomFolder() || folder.getTitle().equals("Inbox")) {
                MenuItem mi = mFolder.addItem(EmailUtils.GetFolderDisplayName(folder.getTitle()));
                mi.setUserData(folder.getTitle());
                if (folder.getTitle().equalsIgnoreCase(folderBy)) {
                    mFolder.setValue(j);
                }
                j++;
            }
        }
        mFolder.addDivider();
        mFolder.addItem(Email.GetInstance().getString(80));
    }

    /**
     * Protocol entries get the same indexes as sProtocols, which receiveEvent and SaveFields
     * depend on; each carries its protocol string as user data. Service entries follow a divider,
     * added only when any exist, and carry an Integer index. mPreviousProtocol starts as the
     * profile's protocol, so leaving the popup unchanged does not reset the port.
     */
    private final void PopulateProtocolMenu()
    {
        String protocol = mProfile.GetProtocol();

        mPreviousProtocol = protocol;
        mProtocol.setValue(0);
        for (int i = 0; i < sProtocols.length; i++) {
            MenuItem mi = mProtocol.addItem(Email.GetInstance().getString(sProtocolNames[i]));
            mi.setUserData(sProtocols[i]);
            if (sProtocols[i].equals(protocol)) {
                mProtocol.setValue(i);
            }
        }

        if (ProfileEditWindow.sServices.length != 0) {
            mProtocol.addDivider();
        }
        for (int i = 0; i < ProfileEditWindow.sServices.length; i++) {
            MenuItem mi =
                mProtocol.addItem(ProfileEditWindow.sServices[i]);
            mi.setUserData(new Integer(i));
        }
    }

    /**
     * Returns how many settings changed plus mRedisplayed. Slot 0 has only addressing and copy
     * controls, so it returns early. Server, login, protocol and folder are compared ignoring
     * case, so an edit that only changes case is not saved; the password is compared exactly.
     */
    final int SaveFields(boolean inMoreChoices)
    {
        int slot = mProfile.GetSlot();
        int num_changes = 0;

        if (slot == 0) {
            if (inMoreChoices) {
                return SaveAddressingFields() + SaveCopyFields() + mRedisplayed;
            } else {
                return SaveAddressingFields() + mRedisplayed;
            }
        }

        if (inMoreChoices) {
            // Collect
            boolean new_value = false;
            // Inverts the Collect box back into the suspended flag set in Init.
            if (mCollect.getValue() == 1) {
                new_value = false;
            } else {
                new_value = true;
            }
            if (new_value != mProfile.IsSuspended()) {
                mProfile.SetSuspended(new_value);
                num_changes++;
            }

            // Remove mail
            if (mRemoveMail.getValue() == 0) {
                new_value = false;
            } else {
                new_value = true;
            }
            if (new_value != mProfile.RemoveRetrievedMail()) {
                mProfile.SetRemoveRetrievedMail(new_value);
                num_changes++;
            }
        }

        if (!(mProfile.GetServer().equalsIgnoreCase(mServerAddress.toString()))) {
            mProfile.SetServer(mServerAddress.toString());
            num_changes++;
        }

        // The numeric filter keeps the text digits only; the field is parsed twice, once to
        // compare and once to store.
        if (mProfile.GetPort() != StringUtils.toInt(mPort.toString())) {
            mProfile.SetPort(StringUtils.toInt(mPort.toString()));
            num_changes++;
        }

        // After a service pick, receiveEvent moves the popup back to a protocol entry, so the user
        // data read here is a protocol string.
        MenuItem menuItem = mProtocol.getItem(mProtocol.getValue());
        String protocol = (String)menuItem.getUserData();
        if (!mProfile.GetProtocol().equalsIgnoreCase(protocol)) {
            mProfile.SetProtocol(protocol);
            num_changes++;
        }

        if (!(mProfile.GetLogin().equalsIgnoreCase(mLogin.toString()))) {
            mProfile.SetLogin(mLogin.toString());
            num_changes++;
        }

        if (!(mProfile.GetPassword().equals(mPassword.toString()))) {
            mProfile.SetPassword(mPassword.toString());
            num_changes++;
        }

        menuItem = mFolder.getItem(mFolder.getValue());
        String folder = (String)menuItem.getUserData();
        if (!(mProfile.GetFolder().equalsIgnoreCase(folder))) {
            mProfile.SetFolder(folder);
            num_changes++;
        }

        num_changes += SaveAddressingFields();

        if (inMoreChoices) {
            num_changes += SaveCopyFields();
        }

        return num_changes + mRedisplayed;
    }

    /**
     * Changes to the From and Reply-To fields are saved only if they differ. An address field that
     * is blank, or null because it was never shown, falls back to the constructed address.
     * Example: the short form for a non-zero slot has no address fields, so both addresses become
     * the constructed address whenever it differs from the stored value, ignoring case. Names are
     * compared case-sensitively.
     */
    private final int SaveAddressingFields()
    {
        int num_changes = 0;
        String magicAddress = getConstructedAddress();

        if (mFromName != null && !(mProfile.GetFromName().equals(mFromName.toString()))) {
            mProfile.SetFromName(mFromName.toString());
            num_changes++;
        }
        String newFromAddress = "";
        if (mFromAddress != null) {
            newFromAddress = mFromAddress.toString();
        }
        if (newFromAddress.equals("")) {
            newFromAddress = magicAddress;
        }
        if (!(mProfile.GetFromAddress().equalsIgnoreCase(newFromAddress))) {
            mProfile.SetFromAddress(newFromAddress);
            num_changes++;
        }

        // reply-to name
        if (mReplyToName != null && !(mProfile.GetReplyToName().equals(mReplyToName.toString()))) {
            mProfile.SetReplyToName(mReplyToName.toString());
            num_changes++;
        }
        // newFromAddress is reused for the Reply-To address.
        newFromAddress = "";
        if (mReplyToAddress != null) {
            newFromAddress = mReplyToAddress.toString();
        }
        if (newFromAddress.equals("")) {
            newFromAddress = magicAddress;
        }
        if (!(mProfile.GetReplyToAddress().equalsIgnoreCase(newFromAddress))) {
            mProfile.SetReplyToAddress(newFromAddress);
            num_changes++;
        }

        return num_changes;
    }

    /**
     * Reads mCopyOutgoing, mBlindMenu and mCopyAddress, which Init creates only with more choices,
     * so callers pass the same flag. Blind is true for popup value 1, the BCC entry.
     */
    private final int SaveCopyFields()
    {
        int num_changes = 0;

        boolean copy_outgoing = (mCopyOutgoing.getValue() != 0) ? true : false;
        if (copy_outgoing != mProfile.GetSendCopies()) {
            mProfile.SetSendCopies(copy_outgoing);
            num_changes++;
        }

        boolean blind = (mBlindMenu.getValue() != 0) ? true : false;
        if (blind != mProfile.GetBlind()) {
            mProfile.SetBlind(blind);
            num_changes++;
        }

        String copy_address = mCopyAddress.toString();
        if (!copy_address.equals(mProfile.GetCopyAddress())) {
            mProfile.SetCopyAddress(copy_address);
            num_changes++;
        }

        return num_changes;
    }

    /**
     * The profile is marked valid if anything changed, or if a non-zero slot was invalid before.
     * Example: an unchanged, already-valid profile is passed with false. MailPrefs.SetProfile is
     * called in every case.
     */
    final void SaveSettings(boolean inMoreChoices)
    {
        boolean valid = false;

        int num_changes = SaveFields(inMoreChoices);

        if (num_changes != 0) {
            valid = true;
        } else {
            if (mProfile.GetSlot() != 0 && ! mProfile.IsValid()) {
                valid = true;
            }
        }

        MailPrefs.SetProfile(mProfile, mProfile.GetSlot(), valid);
    }

    /**
     * Slot 0 always passes. Otherwise it counts how many of server, login and password are filled:
     * one or two is an error, three passes. With none, the short form reports missing login info,
     * and the long form passes only if a From address is typed. Example: server and login set but
     * password empty gives a count of 2, so the login alert is shown and false is returned.
     */
    final boolean IsValidInfo(boolean inMoreChoices)
    {
        int field_count = 0;

        if (mProfile.GetSlot() == 0) {
            return true;
        }

        if (! StringUtils.isEmpty(mServerAddress.toString())) {
            field_count++;
        }
        if (! StringUtils.isEmpty(mLogin.toString())) {
            field_count++;
        }
        if (! StringUtils.isEmpty(mPassword.toString())) {
            field_count++;
        }

        if (field_count > 0 && field_count != 3) {
            WarnMissingLoginInfo();
            return false;
        }

        if (field_count == 3) {
            return true;
        }

        if (! inMoreChoices) {
            WarnMissingLoginInfo();
            return false;
        }

        // mFromAddress exists here because inMoreChoices builds the addressing fields.
        if (StringUtils.isEmpty(mFromAddress.toString())) {
            WarnMissingAddress();
            return false;
        }

        return true;
    }

    /**
     * Shows alert resource 277; the caller has already decided the result is invalid.
     */
    final void WarnMissingLoginInfo()
    {
        AlertWindow dialog = Email.GetInstance().getAlert(277, null);
        dialog.show();
    }

    /**
     * Shows alert resource 278 for a missing From address.
     */
    final void WarnMissingAddress()
    {
        AlertWindow dialog = Email.GetInstance().getAlert(278, null);
        dialog.show();
    }

    /**
     * Adds a labelled input field as the group's new lowest row: the first field goes at (mRight,
     * 12), later ones go 2 pixels below the current lowest child. The width fills the group minus
     * the label column and 2 pixels. inAddress selects AddressField; otherwise inCapitalize is
     * passed to TextField. The label sits 2 pixels left of the field, aligned vertically, and
     * optional help text is added below the field.
     */
    private final TextField AddField(GroupBox inParent, Font inFont, String inString, String inHelp, boolean inAddress, boolean inCapitalize)
    {
        TextField field;
        View previous = inParent.getBottomChild();

        if (inAddress) {
            field = new AddressField();
        } else {
            field = new TextField(false, inCapitalize);
        }
        field.setCanSuperFocus(true);
        if (previous == null) {
            field.setPosition(mRight, 12);
        } else {
            Layout.positionBelow(field, previous, mRight, 2);
        }
        field.setWidth(inParent.getWidth() - 2 - mRight);
        inParent.addChild(field);
        field.show();

        StaticText label = new StaticText(inString);
        label.setFont(inFont);
        Layout.positionToLeft(label, field, 2);
        Layout.alignVertical(label, field);
        inParent.addChild(label);
        label.show();

        if (inHelp != null) {
            SetHelpText(inParent, field, inHelp);
        }

        return field;
    }

    /**
     * String resource ids for the protocol display names, in the same order as sProtocols and
     * sProtocolPorts.
     */
    static final int[] sProtocolNames =
    {
        288,
        238,
        239,
        240,
        241,
        242,
    };

    /**
     * Protocol values stored in the profile; a value's index is its menu position and its index
     * into sProtocolPorts.
     */
    static final String[] sProtocols = {
        "auto_detect",
        "POP/SSL",
        "POP/APOP",
        "POP",
        "IMAP/SSL",
        "IMAP",
    };

    /**
     * Default port written into mPort when the selected protocol changes.
     */
    static final int[] sProtocolPorts = {
        110,    // auto_detect
        995,    // POP/SSL
        110,    // POP/APOP
        110,    // POP
        993,    // IMAP/SSL
        143,    // IMAP
    };

    /**
     * Profile being edited; the save methods write into it directly.
     */
    MailProfile     mProfile;
    /**
     * The controls below stay null when Init does not build them, which depends on the slot and
     * the more-choices flag.
     */
    CheckBox        mCollect;
    CheckBox        mRemoveMail;
    TextField       mServerAddress;
    PopupMenu       mProtocol;
    /**
     * Last protocol chosen in the popup, used to tell whether a selection actually changed the
     * protocol.
     */
    String          mPreviousProtocol;
    TextField       mPort;
    TextField       mLogin;
    PasswordTextField      mPassword;
    PopupMenu       mFolder;
    TextField       mFromName;
    TextField       mFromAddress;
    TextField       mReplyToName;
    TextField       mReplyToAddress;
    CheckBox        mCopyOutgoing;
    PopupMenu       mBlindMenu;
    TextField       mCopyAddress;
    /**
     * x position of the input column, set in Init from the widest label.
     */
    int             mRight;
    /**
     * Changes carried in from earlier showings through Init, added to the SaveFields total.
     */
    int             mRedisplayed;

    private final void resetRedisplayed() { mRedisplayed = 0; }

    ProfileEditView()
    {
        // Starts the carried-over count at zero; Init then adds inChangesSoFar.
        resetRedisplayed();
    }
}
