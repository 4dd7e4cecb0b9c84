package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.internal.PhoneNumberFormatter;
import danger.ui.ActiveListView;
import danger.ui.AlertWindow;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.StaticTextBox;
import danger.util.ActiveList;
import danger.util.FilteredActiveList;
import danger.util.Pasteboard;
import danger.util.StdActiveList;

// Window listing the call log, filterable by call type.
final class CallLogWindow extends PhoneSecondaryWindow implements Resources, TelephoneEvents, ActiveList.Delegate {

    /**
     * List view that reaches back into its owning window for the filter mode and to hide it after
     * dialing.
     */
    static final class MyActiveListView extends ActiveListView {
        protected final void paintEmptyList(Pen pen, int width, int height) {
            // Figure out the message
            String msg;
            // The empty-list message follows the same filter modes as filterModeChanged, so a
            // filtered view with no matches says which kind of call is missing.
            switch (callLogWindow.mFilterMode)
            {
            case kEventFilterIncoming:     msg = Telephone.sMe.getString(185); break;
            case kEventFilterOutgoing:     msg = Telephone.sMe.getString(186); break;
            case kEventFilterMissed:     msg = Telephone.sMe.getString(187); break;
            default:        msg = Telephone.sMe.getString(188); break;
            }
            
            // Constants
            final Font font = Font.findBoldSystemFont();

            // Build text widget
            StaticTextBox text = new StaticTextBox();
            text.setFont(font);
            text.setHasBorder(false);
            text.setStyleColor(6, mStyle.getTextColor(true, false));
            text.setText(msg);
            text.setWidth(width);
            text.setAlignment(1);
            text.setAutoResize(true);
            
            // Draw centered
            pen.push();
            // Centers the auto-resized box vertically; getHeight is read only after setText and
            // setWidth so it reflects the wrapped text.
            pen.offset(0, (height-text.getHeight()) / 2);
            text.paint(pen);
            pen.pop();
        }
        protected final void paintItemLine(Pen pen, int left, int top, int right, int bottom, boolean focused, Object inItem) {
            // Compute some values
            final int width = right - left;
            final int height = bottom - top;
            final Font boldFont = Font.findBoldSystemFont();
            final Font normalFont = Font.findSystemFont();
            final Font labelFont = Font.findBoldSystemFont();
            final int boldColor = mStyle.getLabelColor(true, focused);
            final int normalColor = mStyle.getLabelColor(true, focused);
            // Unlike the other two colors, the first argument here follows focus, so the label is
            // drawn differently when unfocused.
            final int labelColor = mStyle.getLabelColor(focused, focused);
            final int boldLeading = boldFont.getAscent();
            // Baseline of the second line, raised by the bold descent so descenders stay inside
            // the row.
            final int normalBottom = bottom - boldFont.getDescent();
            
            // Get the call info
            final CallLogViewItem item = (CallLogViewItem) inItem;
            // Compute the width required for the icon
            final int textLeft = 6 + item.mCallLogBitmap.getWidth();

            // If focused, draw the highlight
            if (focused)
            {
                pen.setColor(mStyle.getColor(30));
                pen.fillRoundRect(left, top, right, bottom, 2, 2);
            }

            // Draw bitmap
            pen.drawBitmap(3, top + ((height - item.mCallLogBitmap.getHeight()) / 2), item.mCallLogBitmap);

            // Set bold face
            pen.setFont(boldFont);
            pen.setColor(boldColor);

            // Draw first line
            pen.drawText(textLeft, top + boldLeading, item.mTopLine);

            // Set normal face
            pen.setFont(normalFont);
            pen.setColor(normalColor);

            // Draw second line
            pen.drawText(width - item.mDurationWidth, top + boldLeading, item.mDuration);
            pen.drawText(width - item.mDateWidth, normalBottom, item.mDateString);
            pen.drawText(textLeft, normalBottom, item.mBottomLine);

            // Set label face
            pen.setFont(labelFont);
            pen.setColor(labelColor);

            // Draw label
            pen.drawText(textLeft + item.mBottomLineLabelY, normalBottom, item.mBottomLineLabel);
        }
        protected final void itemActivated(Object item) {
            // An empty selection or a call that cannot be redialed only plays a sound.
            if (item == null  ||  ((CallLogViewItem) item).mInfo.canCallAgain() == false)
                Meta.play(1879048194);
            else {
                CallInfo info = ((CallLogViewItem) item).mInfo;
                // Dials directly only when wheel-click dialing is enabled; otherwise a dialog is
                // shown for the same call info.
                if (Telephone.doesWheelClickDial()) {
                    info.callAgain();
                    callLogWindow.hide();
                } else {
                    LamePatentAvoidanceDialog.showLameDialog(info);
                }
            }
        }
        public final boolean eventWidgetUp(int inWhichWidget, Event eventData) {
            switch (inWhichWidget)
            {
            // This widget dials the focused entry directly and never shows the dialog that
            // itemActivated may show.
            case -13:
                CallLogViewItem item = (CallLogViewItem) this.getFocusedItem();
                CallInfo info = (item == null ? null : item.mInfo);
                if (info == null  ||  info.canCallAgain() == false) {
                    Meta.play(1879048194);
                    return true;
                } else {
                    info.callAgain();
                    callLogWindow.hide();
                    return true;
                }
            default:
                return super.eventWidgetUp(inWhichWidget, eventData);
            }
        }
        final int getContentWidthAccessible() { return this.getContentWidth(); }
        MyActiveListView(CallLogWindow owner) { callLogWindow = owner; }
        
        private final CallLogWindow callLogWindow;
    }
    
    // Hide the UI
    public final void hide() {
        // Dropping the delegate here means the list stops tracking the call log while hidden; the
        // constructor is the only place that adds it.
        super.hide();
        this.unregisterViewItems();
        mCallLog.removeDelegate(this);
    }
    
    // Unregister all the call info from the delegates
    private final void unregisterViewItems() {
        
        // Iterate through all view items
        final int size = mRawViewItems.size();
        // Each view item has registered for events of its own, and these registrations are undone
        // before the window goes away.
        for (int x = 0; x < size; x++)
            ((CallLogViewItem) mRawViewItems.getItem(x)).unregisterForAllEvents();
    }
    
    // Add a single view item for the given call info
    private final void addViewItem(CallInfo info) {
        // Build a view item
        CallLogViewItem item = new CallLogViewItem(info);
        
        // Add the new item to the top of the list
        mRawViewItems.insertItemAt(item, 0);
    }
    
    // when the filter mode changes
    private final void filterModeChanged() {
        // Modes 32778 to 32781 are the same event types that receiveEvent handles, and also the
        // values the view submenu marks.
        switch (mFilterMode) {
            case kEventFilterIncoming:
                mViewItems.setFilter(FilteredViewItemList.INCOMING);
                this.setTitle(Telephone.sMe.getString(183));
                break;
            case kEventFilterOutgoing:
                mViewItems.setFilter(FilteredViewItemList.OUTGOING);
                this.setTitle(Telephone.sMe.getString(184));
                break;
            case kEventFilterMissed:
                mViewItems.setFilter(FilteredViewItemList.MISSED);
                this.setTitle(Telephone.sMe.getString(163));
                break;
            case kEventFilterAll:
            default:
                mViewItems.setFilter(FilteredViewItemList.ALL);
                this.setTitle(Telephone.sMe.getString(182));
                break;
        }
        
        this.invalidate();
    }
    
    public final boolean wantsSendButton() { return true; }
    public final boolean wantsEndButton() { return true; }
    public final boolean eventWidgetUp(int inWhichWidget, Event event) {
        switch (inWhichWidget)
        {
        case -20:
        case -3:
            this.hide();
            return true;
        default:
            return super.eventWidgetUp(inWhichWidget, event);
        }
    }
    
    // Adjust the action menu
    public final void adjustActionMenuState(Menu actionMenu) {
        
        // Bring in the normal menu items
        actionMenu.removeAllItems();
        // The menu is rebuilt from the resource each time, so every remove and disable below
        // starts from a full menu.
        actionMenu.addFromResource(Telephone.sMe.getResources(), 295, this);
        
        // Retrieve the focused info
        CallLogViewItem focusedItem = (CallLogViewItem) mListView.getFocusedItem();
        CallInfo info = (focusedItem == null ? null : focusedItem.mInfo);
        
        // If this call can be made again
        if (info != null && info.canCallAgain())
        {
            // If there is outgoing call
            if (info.isOutgoing())
            {
                // Items 2 and 3 are alternatives for redialing; only the one matching the call
                // direction is kept.
                actionMenu.removeItemWithID(3);
                if (PhoneController.getInstance().canMakeNewCall() == false) actionMenu.getItemWithID(2).disable();
            }
            else
            {
                actionMenu.removeItemWithID(2);
                if (PhoneController.getInstance().canMakeNewCall() == false) actionMenu.getItemWithID(3).disable();
            }
        }
        else  // ! if call can be made again
        {
            actionMenu.getItemWithID(2).disable();
            actionMenu.removeItemWithID(3);
            actionMenu.getItemWithID(1).disable();
        }
        
        // If nothing is selected or no number or it's voicemail, disable Call With Text
        if (info == null || info.mIsVoiceMail == true || info.mPhoneNumber == null)
            actionMenu.getItemWithID(4).disable();
        
        // If there is no phone number, or its voice mail, disable "Add New
        // Contact" and "Add To Existing Contact", but otherwise remove the
        // one that's not applicable
        if (info != null && info.mPhoneNumber != null && info.mIsVoiceMail == false) {
            // Only one of items 10 and 11 stays, chosen by whether the number already has contact
            // info.
            if (info.hasContactInfo())
                actionMenu.removeItemWithID(11);
            else
                actionMenu.removeItemWithID(10);
        }
        else {
            actionMenu.removeItemWithID(11);
            actionMenu.getItemWithID(10).disable();
        }
        
        // If this number already exists in the speed dial, remove "Add To Speed
        // Dial", and otherwise remove "Edit In Speed Dial". If there are no
        // availible slots, or if there is no number, or if its voicemail, then
        // disable "Add To Speed Dial" and remove "Edit In Speed Dial"
        if (info != null && info.mPhoneNumber != null && info.mIsVoiceMail == false &&
            SpeedDialInfo.findByNumber(info.mPhoneNumber) != null) {
            actionMenu.removeItemWithID(13);
        }
        else {
            actionMenu.removeItemWithID(12);
            // Item 13 stays but is greyed out when there is nothing to add or no free speed-dial
            // slot.
            if (info == null || info.mPhoneNumber == null || info.mIsVoiceMail == true || SpeedDialInfo.getAvailableSlots() == false)
                actionMenu.getItemWithID(13).disable();
        }
        
        // Retrieve the view submenu
        final Menu viewMenu = actionMenu.getItemWithID(5).getSubMenu();
        
        // Set the filtering menu state
        switch (mFilterMode)
        {
        // An unknown mode leaves every view item unmarked.
        case kEventFilterAll: viewMenu.getItemWithID(1).setMarked(true); break;
        case kEventFilterIncoming: viewMenu.getItemWithID(2).setMarked(true); break;
        case kEventFilterOutgoing: viewMenu.getItemWithID(3).setMarked(true); break;
        case kEventFilterMissed: viewMenu.getItemWithID(4).setMarked(true); break;
        }
        
        // If no items
        if (mRawViewItems.size() == 0)
            actionMenu.getItemWithID(7).disable();
        
        // If no info
        if (info == null)
            actionMenu.getItemWithID(6).disable();
    }

    // receive an event
    public final boolean receiveEvent(Event event)
    {
        CallLogViewItem selectedItem;
        switch (event.type) {
          case kEventCopyPhNum:
            // Copy the focused number to the clipboard
            selectedItem = (CallLogViewItem) mListView.getFocusedItem();
            // Nothing is copied for entries without a number, such as voicemail.
            if (selectedItem != null && selectedItem.mInfo.mPhoneNumber != null) {
                Pasteboard.setString(PhoneNumberFormatter.formatPhoneNumber(selectedItem.mInfo.mPhoneNumber));
            }
            return true;
          case kEventFilterAll:     mFilterMode = kEventFilterAll; filterModeChanged(); return true;
          case kEventFilterIncoming:     mFilterMode = kEventFilterIncoming; filterModeChanged(); return true;
          case kEventFilterOutgoing:     mFilterMode = kEventFilterOutgoing; filterModeChanged(); return true;
          case kEventFilterMissed:     mFilterMode = kEventFilterMissed; filterModeChanged(); return true;
          case kEventContactCallInfoEdit:
          case kEventContactCallInfoAdd:
            // Forward to the application with the focused call info
            event.argument = ((CallLogViewItem) mListView.getFocusedItem()).mInfo;
            return Telephone.sMe.receiveEvent(event);
          case kEventCallAgain:
            selectedItem = (CallLogViewItem) mListView.getFocusedItem();
            CallInfo info = (selectedItem == null ? null : selectedItem.mInfo);
            // The window hides even when no call is placed.
            if (info != null  &&  info.canCallAgain())
                info.callAgain();
            this.hide();
            return true;
          case kEventSpeedDial:
          {
            selectedItem = (CallLogViewItem) mListView.getFocusedItem();
            SpeedDialDialog dialog = null;
            if (selectedItem != null) {
                // With no focused entry, the speed-dial dialog opens with no number filled in.
                dialog = SpeedDialDialog.create(selectedItem.mInfo);
            } else {
                dialog = SpeedDialDialog.create();
            }
            dialog.show();
            return true;
          }
          case kEventEditSpeedDial:
          {
            selectedItem = (CallLogViewItem) mListView.getFocusedItem();
            // You (conceivably) could select the voicemail entry.
            if (selectedItem != null && selectedItem.mInfo.mPhoneNumber != null) {
                SpeedDialInfo speedDialInfo = SpeedDialInfo.findByNumber(selectedItem.mInfo.mPhoneNumber);
                // Nothing opens if the number has no speed-dial entry.
                if (speedDialInfo != null) {
                    SpeedDialDialog dialog = SpeedDialDialog.create(speedDialInfo);
                    dialog.show();
                }
            }
            return true;
          }
          case kEventSendTextMessage:
            {
              IPCMessage message = new IPCMessage();
              selectedItem = (CallLogViewItem) mListView.getFocusedItem();
              if ( (selectedItem != null) && (selectedItem.mInfo.mPhoneNumber != null) ) {
                message.addItem("action", "send");
                message.addItem("body", "");
                message.addItem("to", selectedItem.mInfo.mPhoneNumber);
                // The message is only sent, and the window hidden, when the focused entry has a
                // number.
                Registrar.sendMessage("SMS", message, null);
                this.hide();
              }
            }
            return true;
          case kEventClear:
            {
                Telephone.sMe.showAlert(263, this);
                return true;
            }
          case kEventClearNegativeConfirmed:
          case kEventDeleteEntryNegativeConfirmed:
            ((AlertWindow) event.argument).hide();
            return true;
          case kEventClearConfirmed:
            CallLog.getCallLog().clearCallLog();
            // Reapplying the filter invalidates the view; the rows themselves are expected to be
            // removed through the delegate range-removed callback.
            this.filterModeChanged(); // will clear the list
            return true;
          case kEvent_DiscardEntry:
            {
                // Ask for confirmation before deleting the focused entry
                selectedItem = (CallLogViewItem) mListView.getFocusedItem();
                AlertWindow alert = Telephone.sMe.getAlert(229, this);
                // The focused item is used without a null check.
                alert.setMessageFormatText(selectedItem.mInfo.getNameOrNumber());
                alert.show();
                return true;
            }
          case kEventDiscardCallLogEntryConfirmed:
            selectedItem = (CallLogViewItem) mListView.getFocusedItem();
            // have the model delete the call from callInfos.  it will result in an event that
            // will modify mRawViewItems automagically
            mCallLog.deleteCallInfo(selectedItem.mInfo);
            return true;
          default:
            return super.receiveEvent(event);
        }
    }

    // ActiveList delegate callbacks for changes to the call log
    public final void onItemUpdated(ActiveList inList, Object inItem, int inIndex) { }
    public final void onItemAdded(ActiveList inList, Object inItem, int inIndex) {
        // New calls go to the top whatever index the call log reports.
        this.addViewItem((CallInfo) inItem);
    }
    public final void onRangeAdded(ActiveList inList, Object[] inItems, int atIndex) {
        // Each item is inserted at 0, so the last element of the range ends up on top.
        for (int i = 0; i < inItems.length; i++)
            this.addViewItem((CallInfo) inItems[i]);
    }
    public final void onItemRemoved(ActiveList inList, Object inItem, int inIndex) {
        int s = mRawViewItems.size();
        // Rows are matched to calls by identity; only the first match is removed.
        for (int i = 0; i < s; i++)
        {
            CallLogViewItem item = (CallLogViewItem) mRawViewItems.getItem(i);
            if (item.mInfo == inItem)
            {
                mRawViewItems.removeItemAt(i);
                break;
            }
        }
    }
    public final void onRangeRemoved(ActiveList inList, Object[] inItems, int atIndex) {
        // Any range removal clears every row and ignores which items or index were given; only a
        // full clear fits that.
        mRawViewItems.removeAllItems();
    }
    public final void onItemsReordered(ActiveList inList) {
        DebugUtils.debugAssert(false, "Call Log cannot be reordered!");
    }

    /***** Implementation *****/

    private static final class FilteredViewItemList extends FilteredActiveList {
        public final void setFilter(int filter)
        {
            // Resetting the same filter does nothing, so visibilityChanged fires only on a real
            // change.
            if (filter != mFilter) {
                mFilter = filter;
                this.visibilityChanged();
            }
        }
        protected final boolean isVisible(Object object)
        {
            switch (mFilter)
            {
            case INCOMING:
                CallLogViewItem item = (CallLogViewItem) object;
                // Missed calls are incoming calls too, so they are left out of INCOMING and shown
                // only under MISSED.
                return (item.mInfo.isIncoming()  &&  item.mInfo.inCallState(5) == false);
            case OUTGOING:
                item = (CallLogViewItem) object;
                return item.mInfo.isOutgoing();
            case MISSED:
                item = (CallLogViewItem) object;
                return item.mInfo.inCallState(5);
            case ALL:
            default:
                return true;
            }
        }
        public FilteredViewItemList(ActiveList list) { super(list); }
        
        public static final int ALL = 0;
        public static final int INCOMING = 1;
        public static final int OUTGOING = 2;
        public static final int MISSED = 3;
        
        private int mFilter = ALL;
    }

    // Constructor
    CallLogWindow() {
        
        // Set properties
        this.setTitle(Telephone.sMe.getString(182));
        this.setIcon(Telephone.sMe.mIcon_Small);
        
        // Create our list
        mRawViewItems = new StdActiveList();
        
        // Build the list view
        mListView = new MyActiveListView(this);
        this.addChild(mListView);
        mListView.setSize(this.getWidth(), this.getHeight());
        mListView.show();
        mListView.setHasBorder(true);
        // Two text lines per row, each one bold ascent plus descent tall.
        mListView.setItemHeight((Font.findBoldSystemFont().getAscent() + Font.findBoldSystemFont().getDescent()) * 2);
        mListView.setHasScrollbar(true);
        this.setFocusedChild(mListView);

        // Grab the call log
        mCallLog = CallLog.getCallLog();

        // Determine the correct text width for this screen size (set it before adding items!)
        CallLogViewItem.sTextWidth = mListView.getContentWidthAccessible() - (6 + Telephone.sMe.getBitmap(5).getWidth());

        // Add entries from the call log
        StdActiveList infos = mCallLog.getElements();
        // The log is walked in reverse so the newest call, last in the log, becomes the first row.
        for (int x = infos.size()-1; x >= 0; x--)
        {
            CallLogViewItem item = new CallLogViewItem((CallInfo) infos.getItem(x));
            mRawViewItems.addItem(item);
        }

        // Instantiate item list and connect to list view
        mViewItems = new FilteredViewItemList(mRawViewItems);
        mListView.setList(mViewItems);
        
        // Register for call info events (do this after the above code so we don't process
        // events for the initial list population)
        mCallLog.addDelegate(this);

        // Set default mFilterMode
        mFilterMode = kEventFilterAll;
        // Sets the window title and the ALL filter, after the default constructor title.
        this.filterModeChanged();
    }

    private final MyActiveListView mListView;
    private final CallLog mCallLog;
    private final FilteredViewItemList mViewItems;
    private final StdActiveList mRawViewItems;
    private int mFilterMode;
}
