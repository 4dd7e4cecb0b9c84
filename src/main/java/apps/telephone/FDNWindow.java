/*
 * Runs a settings screen that lists the SIM's FDN entries through an FDNListView over a
 * NonEmptyFDNList built from FDNFunctions.sMe. show registers for FDN change events and hide
 * unregisters, so the list is rebuilt on each show after a hide. Adding, editing and discarding
 * entries each begin with a PIN2 prompt. Only a successful prompt opens a SpeedDialDialog or the
 * delete confirmation. The resulting asynchronous write or delete reports back to receiveEvent,
 * which stops the wait indicator, refreshes the slot count and shows alerts for FDNError codes. A
 * window opened over IPC holds the incoming envelope and completes it once on save, revert or the
 * -9 widget.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.helpers.AddToContactsHelper;
import danger.internal.PhoneNumberFormatter;
import danger.net.URL;
import danger.net.URLException;
import danger.system.Config;
import danger.system.phone.GSMADNRecord;
import danger.system.phone.GSMSecurityPrompts;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Window;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

public final class FDNWindow extends SettingsWindow
                             implements TelephoneEvents, Resources {
    /**
     * Private event codes this window posts to itself; they share one switch in receiveEvent with
     * the TelephoneEvents codes, so every value must differ from those.
     */
    private static final int kEvent_FDNLoaded                       = 1;
    private static final int kEvent_EditDialogDone                  = 2;
    private static final int kEvent_NewDialogDone                   = 3;
    private static final int kEvent_WriteNewDone                    = 4;
    private static final int kEvent_WriteUpdateDone                 = 5;
    private static final int kEvent_DeleteDone                      = 7;
    private static final int kEvent_OnItemActivated                 = 8;
    private static final int kEvent_NewFDNContact_PIN2Verified      = 12;
    private static final int kEvent_DiscardFDNContact_PIN2Verified  = 13;

    private static final int kEvent_FDN_Context_EditFDNEntry_PIN2Verified       = 14;

    /**
     * True only during the getScreen call in showFromIPC; the constructor reads it to skip
     * buildActionMenu, because showFromIPC fills the action menu itself.
     */
    private static boolean sNoActionMenu;   // set while loading from IPC: no action menu is built
    /**
     * Builds screen 152 with no default action menu, shows it and stores the envelope. It then
     * refills the action menu from resource 204 and gives the submenu of item 2 the
     * MenuWindowWithSendShortcut window class.
     */
    public static final FDNWindow showFromIPC (IPCIncoming envelope) {
        sNoActionMenu = true;
        FDNWindow w;
        try {
            w = (FDNWindow)(Telephone.sMe.getResources().getScreen (152));
        } finally {
            sNoActionMenu = false;
        }
        w.show();
        w.mEnvelope = envelope;
        Menu m = w.getActionMenu();
        m.removeAllItems();
        m.addFromResource(Telephone.sMe.getResources(), 204, w);

        MenuItem  item   = m.getItemWithID(2);
        Menu      contactMenu = (Menu)item.getSubMenu();

        try{
            // If the class cannot be found, the stack trace is printed and the submenu keeps
            // whatever window class it already had.
            contactMenu.setMenuWindowClass( Class.forName("apps.telephone.MenuWindowWithSendShortcut") );

        } catch (ClassNotFoundException ex){
            ex.printStackTrace();
        }


        return w;
    }

    /**
     * Hides only when the front screen window is an FDNWindow; otherwise it does nothing.
     */
    public static final void hideFromIPC () {
        Window window = Telephone.sMe.getFrontScreenWindow();
        if(window instanceof FDNWindow){

            window.hide();
        }
    }


    /**
     * Static, so one setting is shared by every instance; eventShortcut flips it and then tells
     * the list its visibility changed.
     */
    static boolean sHideGPRSEntry = true;



    protected final int getSettingsSubMenuItemID() { return 6; }


    /**
     * Guards show so that the list is built and the change registration made once per show/hide
     * cycle, not on every show.
     */
    private boolean mRegistered;
    private FDNListView mListView;
    private NonEmptyFDNList mList;
    private Menu mContextMenu;
    /**
     * Set when an edit passes PIN2 and passed to updateRecord as the entry being replaced; cleared
     * only after a write or delete finishes without error.
     */
    private GSMADNRecord mEditOrigRecord;   // if editing
    /**
     * Non-null only for a window opened by showFromIPC. Each path that completes it sets it back
     * to null, so complete runs at most once per envelope.
     */
    private IPCIncoming  mEnvelope;

    /**
     * Completes a pending IPC envelope and always reports success.
     */
    protected final boolean save()
    {
        if (mEnvelope != null) {
            mEnvelope.complete();
            mEnvelope = null;
        }
        return true;
    }

    protected final void revert()
    {
        if (mEnvelope != null) {
            mEnvelope.complete();
            mEnvelope = null;
        }
    }

    /**
     * Widget -3 calls onDone and returns. Widget -9 finishes a pending envelope and hides the
     * window, then still falls through to super. With no envelope, -9 goes straight to super.
     */
    public final boolean eventWidgetUp(int widgetID, Event event)
    {
        if(widgetID == -3){

            onDone();
            return true;
        } else if(widgetID == -9 && mEnvelope != null) {
            // The response item is added before complete so that it travels with the completed
            // message.
            mEnvelope.getMessage().addItem("response","dont-show-on-complete");
            mEnvelope.complete();
            mEnvelope = null;
            hide();
        }
        return super.eventWidgetUp(widgetID, event);
    }

    /**
     * Items 3 and 4 need at least one used slot, and item 1 needs at least one free slot. The
     * contact submenu item is enabled only when adjustContactMenu finds a focused record.
     */
    public final void adjustActionMenuState(Menu actionMenu)
    {
        // Disable the items that need an existing entry if no slots are used.
        if (!FDNFunctions.sMe.hasNonEmptySlots()) {
            actionMenu.getItemWithID(3).disable();
            actionMenu.getItemWithID(4).disable();
        } else {
            actionMenu.getItemWithID(3).enable();
            actionMenu.getItemWithID(4).enable();
        }

        // Disable new item if all slots are used.
        if (!FDNFunctions.sMe.hasEmptySlots()) {
            actionMenu.getItemWithID(1).disable();
        } else {
            actionMenu.getItemWithID(1).enable();
        }



        MenuItem  item        = actionMenu.getItemWithID(2);
        Menu      contactMenu = (Menu)item.getSubMenu();

        if(adjustContactMenu(contactMenu) == true){
            item.enable();
        } else {
            item.disable();
        }


    }

    /**
     * A focused record with a wildcard gets its two contact items hidden. Otherwise they are
     * retitled and shown again, which undoes an earlier hide.
     */
    private final void adjustContextMenu()
    {
        GSMADNRecord  record;
        // a wildcard entry gets no contact items
        record = (GSMADNRecord)mListView.getFocusedItem();
        if (FDNFunctions.hasWildCard(record)) {
            mContextMenu.getItemWithID(2).hide();
            mContextMenu.getItemWithID(1).hide();
        } else {
            adjustContactMenu(mContextMenu);
        }
    }

    /**
     * Formats the focused record's number and puts it into the titles of items 2 and 1 (string
     * resources 216 and 215), then shows them. With no focused record it returns false and leaves
     * the menu untouched.
     */
    private final boolean adjustContactMenu(Menu contactMenu)
    {



        String number;
        MenuItem item;
        GSMADNRecord  record;

        record = (GSMADNRecord)mListView.getFocusedItem();
        if (record == null) {
            return false;
        }

        number = PhoneNumberFormatter.formatPhoneNumber(record.mDialingNumber);

        item = contactMenu.getItemWithID(2);
        item.setTitle(StringFormat.fromRsrc(216, number));
        item.show();



        item = contactMenu.getItemWithID(1);
        item.setTitle(StringFormat.fromRsrc(215, number));
        item.show();

        return true;
    }




    /**
     * Called after the layout is decoded. It wires list activation to kEvent_OnItemActivated and
     * builds the context menu from resource 234 as a child of this window.
     */
    public final void onDecoded()
    {
        mListView = (FDNListView)getDescendantWithID(1);
        mListView.setHasBorder(false);

        mListView.setOnActivated(new Event(this, kEvent_OnItemActivated));

        Menu m;
        m = new Menu("");
        m.removeAllItems();
        m.addFromResource(Telephone.sMe.getResources(), 234, this);

        mContextMenu = m;
        this.addChild(m);

        try{
            mContextMenu.setMenuWindowClass( Class.forName("apps.telephone.MenuWindowWithSendShortcut") );

        } catch (ClassNotFoundException ex){
            ex.printStackTrace();
        }

    }

    /**
     * The first show after construction or after hide wraps the current entries and registers for
     * kEvent_FDNLoaded. The subtitle is refreshed on every show.
     */
    public final void show()
    {
        if (mRegistered == false) {
            mList = new NonEmptyFDNList(FDNFunctions.sMe.getFDNEntries());
            mListView.setList(mList);
            FDNFunctions.sMe.registerForFDNChanged(this, kEvent_FDNLoaded);
            mRegistered = true;
        }
        updateTitleBar();
        super.show();
    }

    public final void hide()
    {
        // Any window in front of this one, such as a PIN2 prompt or an edit dialog, is cancelled
        // and hidden together with it.
        Window dialog = Telephone.sMe.getFrontWindow();
        if (dialog != this) {
            GSMSecurityPrompts.cancelPrompt();
            dialog.hide();
        }
        // Detaching the list and clearing mRegistered makes the next show rebuild the list from
        // fresh entries and register again.
        mListView.setList(null);
        FDNFunctions.sMe.unregisterForFDNChanged(this);
        mRegistered = false;
        super.hide();
    }

    public final boolean receiveEvent(Event e)
    {
        GSMADNRecord         rec;
        SpeedDialDialog      sd;
        AsyncResult          r;

        switch (e.type) {

            case kEvent_FDNLoaded:
                updateTitleBar();
                return true;

            // The dialog's argument is the edited record, or null on cancel. Only a non-null
            // record starts a write, with the wait indicator shown until the completion event.
            case kEvent_EditDialogDone:
                // Write the item
                rec = (GSMADNRecord)e.argument;
                // null means cancel requested
                if (rec != null) {

                    Telephone.startPleaseWait(null);
                    // The completion handler below reads this event's argument as an AsyncResult.
                    FDNFunctions.sMe.updateRecord(mEditOrigRecord, rec, new Event(this, kEvent_WriteUpdateDone, 0, 0, rec));
                }
                return true;

            case kEvent_NewDialogDone:
                // Write the item
                rec = (GSMADNRecord)e.argument;
                // null means cancel requested
                if (rec != null) {

                    Telephone.startPleaseWait(null);
                    FDNFunctions.sMe.writeRecordToEmpty(rec, new Event(this, kEvent_WriteNewDone, 0, 0, rec));
                }
                return true;

            // One handler serves new writes, updates and deletes. On success the edit original is
            // cleared, and a new write with a result moves focus to it. FDNError code 3 shows
            // alert 391, code 5 shows alert 334 and any other code shows alert 220. Errors that
            // are not FDNError show no alert.
            case kEvent_WriteNewDone:
            case kEvent_WriteUpdateDone:
            case kEvent_DeleteDone:
                Telephone.stopPleaseWait();
                updateTitleBar();   // always
                r = (AsyncResult)e.argument;

                // The list is notified before the error check, so it reflects the slots even when
                // the operation failed.
                mList.visibilityChanged();

                if (r.mError == null) {
                    mEditOrigRecord = null;
                    // update selection
                    if (e.type == kEvent_WriteNewDone && r.mResult != null) {
                        mListView.setFocusedItem(r.mResult);
                    }
                } else if (r.mError instanceof FDNError) {
                    FDNError fe = (FDNError)r.mError;
                    switch (fe.code) {
                        case 3:
                            Telephone.sMe.showAlert(391);
                            break;
                        case 5:
                            Telephone.sMe.showAlert(334);
                            break;
                        default:
                            Telephone.sMe.showAlert(220);
                            break;
                    }
                }
                return true;

            case kEvent_OnItemActivated:
               {
                    // The context menu is adjusted for the focused entry just before it opens.
                    adjustContextMenu();

                    mContextMenu.enterMenu();
                    return true;
                }


            // A new entry needs PIN2 first; the verified event carries an AsyncResult.
            case kEvent_NewFDNContact:     // new entry
                promptForPIN2(new Event(this, kEvent_NewFDNContact_PIN2Verified));
                return true;

            case kEvent_NewFDNContact_PIN2Verified:
                r = (AsyncResult)e.argument;
                // A failed or cancelled PIN2 ends the flow silently; no alert is shown here.
                if (r.mError != null) {
                    // Error.
                    return true;
                }
                // A null record opens the dialog for an empty entry, whose result goes to
                // kEvent_NewDialogDone.
                sd = SpeedDialDialog.createFDN(null);
                sd.setEditDoneEvent(new Event(this, kEvent_NewDialogDone));
                sd.show();
                return true;

            // Discard from the action menu and discard from the context menu share one PIN2 check,
            // followed by the confirmation alert.
            case kEvent_DiscardFDNContact:     // discard entry
            case kEvent_FDN_Context_DiscardFDNContact:
                promptForPIN2(new Event(this, kEvent_DiscardFDNContact_PIN2Verified));
                return true;

            case kEvent_DiscardFDNContact_PIN2Verified:
                r = (AsyncResult)e.argument;
                if (r.mError != null) {
                    // Error.
                    return true;
                }

                confirmDeleteCurrent();

                return true;

            case kEvent_ExportToAddressBook:     // to contacts
            case kEvent_FDN_Context_ExportToAddressBook:
                // Builds a one-slot contact helper from the focused record's formatted number and
                // its alpha tag.
                rec         = (GSMADNRecord)(mListView.getFocusedItem());
                int numSlots = 1;
                AddToContactsHelper helper = AddToContactsHelper.newPhoneInterface(numSlots);
                helper.setPhone(0,PhoneNumberFormatter.formatPhoneNumber(rec.mDialingNumber));
                helper.setName(0,rec.mAlphaTag);
                helper.show();
                return true;

            case kEvent_DeleteDialogDone:     // delete confirmed
                // Deletes whatever entry has focus when the confirmation arrives; the record also
                // rides along as the completion event's argument.
                rec = (GSMADNRecord)(mListView.getFocusedItem());
                Telephone.startPleaseWait(null);
                FDNFunctions.sMe.deleteEntry(rec, new Event(this, kEvent_DeleteDone, 0, 0, rec));
                return true;

            case kEvent_FDN_Context_SendCall:     // dial
                // The raw, unformatted number is dialed after the main phone screen is brought
                // forward.
                String toDial = ((GSMADNRecord)mListView.getFocusedItem()).mDialingNumber;
                WindowController.sMe.showPhoneMainScreen();
                PhoneController.sMe.initiateCall(toDial);

                return true;

            case kEvent_FDN_Context_SendTextMessage:     // send SMS

                try{
                    // The raw number is appended to the sms: scheme, e.g. "sms:" plus "5551234"; a
                    // URLException is only logged.
                    String url = "sms:";
                    url += ((GSMADNRecord)mListView.getFocusedItem()).mDialingNumber;
                    URL.gotoURL(url);
                } catch (URLException ex){
                    DEBUG.p("Exception sending SMS");
                    ex.printStackTrace();

                }

            return true;

            case kEvent_FDN_Context_EditFDNEntry:     // edit from the context menu
                promptForPIN2(new Event(this, kEvent_FDN_Context_EditFDNEntry_PIN2Verified));
                return true;

            case kEvent_FDN_Context_EditFDNEntry_PIN2Verified:
                r = (AsyncResult)e.argument;
                if (r.mError != null) {
                    // Error.
                    return true;
                }

                // The focused record is kept as the original for updateRecord. The dialog receives
                // a new GSMADNRecord built from it, and its result arrives at
                // kEvent_EditDialogDone.
                mEditOrigRecord = (GSMADNRecord)mListView.getFocusedItem();
                sd = SpeedDialDialog.createFDN(new GSMADNRecord(mEditOrigRecord));
                sd.setEditDoneEvent(new Event(this, kEvent_EditDialogDone));
                sd.show();


                return true;


            default:
                break;
        }
        // Events not handled above go to SettingsWindow.
        return super.receiveEvent(e);
    }

    // Shift-H toggles whether the GPRS entry is hidden
    public final boolean eventShortcut(char inKey, Event event)
    {
        // Only when the "external" config option is not set.
        if (inKey == 'H' && !Config.hasOption("external")) {
            // Not handled when the "external" config option is set; the key then passes to super.
            sHideGPRSEntry = !sHideGPRSEntry;
            // Notify List.
            mList.visibilityChanged();
            return true;
        }
        return super.eventShortcut(inKey, event);
    }

    /**
     * Sets the subtitle from resource 390 with the used and total slot counts, e.g. "3" and "10".
     */
    private final void updateTitleBar()
    {
        String usedStr = Integer.toString(FDNFunctions.sMe.getCountUsedSlots());
        String totalStr = Integer.toString(FDNFunctions.sMe.getCountTotalSlots());
        setSubTitle(StringFormat.fromRsrc(390, usedStr, totalStr));
    }

    /**
     * Both prompt texts come from string resources 344 and 233; completeEvent is posted when the
     * prompt ends.
     */
    private static final void promptForPIN2(Event completeEvent)
    {
        GSMSecurityPrompts.promptForPIN2(
            Telephone.sMe.getString(344),
            Telephone.sMe.getString(233),
            completeEvent);
    }

    private final void confirmDeleteCurrent()
    {
        // The alert targets this window, so its answer comes back through receiveEvent.
        Telephone.sMe.showAlert(226, this);
    }

    private final void initFields()
    {
        mRegistered = false;
    }

    /**
     * The action menu is built from resource 204 unless showFromIPC is constructing the window. A
     * failure while building it is printed rather than thrown, so construction still completes and
     * the icon is set.
     */
    public FDNWindow() {
        initFields();

        try {
            if (!sNoActionMenu) {
                buildActionMenu(204, 1);
            }
        } catch (Throwable ex) {

            ex.printStackTrace();
        }

        setIcon(Telephone.sMe.getBitmap(393));
    }

}
