package apps.sms;

import danger.app.Event;
import danger.ui.AlertWindow;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.NumberEditor;
import danger.ui.RingTonePicker;
import danger.ui.ScreenWindow;
import danger.ui.View;

/**
 * The settings screen (screen 97): a general view (what is saved and sent, the new-message
 * tone, the canned messages) and an advanced view (service centre number, validity period),
 * one shown at a time. Done stores the controls in SMSSettings, Cancel drops the changes; each
 * opening shows the stored settings.
 */
public final class SMSSettingsWindow extends ScreenWindow
    implements SMSCommands, SMSResources
{
    /**
     * The dialog that edits one canned message (a text field and a done button).
     */
    private static final int kEditCannedMessageDialog = 123;

    private View mGeneralView;
    private View mAdvancedView;
    private CheckBox mSaveOutgoing;
    private CheckBox mIncludeOriginal;
    private CheckBox mRequestReply;
    private CheckBox mDeliveryReport;
    private RingTonePicker mRingTonePicker;
    private ListView mPrewrittenList;
    private CheckBox mUseServiceCenter;
    private EditText mServiceCenter;
    private NumberEditor mValidityPeriod;

    private boolean mShowingAdvanced;
    private String[] mPrewritten;
    private DialogWindow mEditDialog;
    private int mEditIndex;

    public final void onDecoded()
    {
        mGeneralView = getDescendantWithID(kSettingsScreenGeneralViewID);
        mAdvancedView = getDescendantWithID(kSettingsScreenAdvancedViewID);
        mSaveOutgoing = (CheckBox) getDescendantWithID(kSettingsSaveOutgoingCheckBoxID);
        mIncludeOriginal = (CheckBox) getDescendantWithID(kSettingsIncludeOriginalInReplyCheckBoxID);
        mRequestReply = (CheckBox) getDescendantWithID(kSettingsRequestReplyCheckBoxID);
        mDeliveryReport = (CheckBox) getDescendantWithID(kSettingsRequestDeliveryReport);
        mRingTonePicker = (RingTonePicker) getDescendantWithID(kSettingsRingTonePickerID);
        mPrewrittenList = (ListView) getDescendantWithID(kSettingsPrewrittenMessagesListViewID);
        mUseServiceCenter = (CheckBox) getDescendantWithID(kSettingsServiceCenterCheckBoxID);
        mServiceCenter = (EditText) getDescendantWithID(kSettingsServiceCenterTextFieldID);
        mValidityPeriod = (NumberEditor) getDescendantWithID(kSettingsValidityPeriodPickerID);
        mValidityPeriod.setMinValue(1);
        mValidityPeriod.setMaxValue(63);
        setActionMenu(new Menu(getTitle()));
    }

    public final void show()
    {
        load();
        showView(false);
        super.show();
    }

    /**
     * The general view's menu (done, advanced, restore defaults, cancel) or the advanced view's.
     */
    public final void adjustActionMenuState(Menu actionMenu)
    {
        actionMenu.removeAllItems();
        actionMenu.addFromResource(SMS.getInstance().getResources(),
                                   mShowingAdvanced ? kSettingsAdvancedMenuResourceID
                                                    : kSettingsGeneralMenuResourceID,
                                   this);
    }

    public final boolean receiveEvent(Event e)
    {
        switch (e.type) {
            case CMD_DONE:
                save();
                hide();
                return true;

            case kCmd_Cancel:
                hide();
                return true;

            case kCmd_ShowAdvancedSettings:
                showView(true);
                return true;

            case kCmd_ShowGeneralSettings:
                showView(false);
                return true;

            case kCmd_ConfirmRestoreDefaultSettings: {
                AlertWindow alert = SMS.getInstance().getAlert(kConfirmRestoreSettingsAlert, this);
                alert.setEventForControlWithID(1, new Event(this, kCmd_RestoreDefaultSettings));
                alert.show();
                return true;
            }

            case kCmd_RestoreDefaultSettings:
                SMSSettings.instance().restoreDefaults();
                load();
                return true;

            case kCmd_EditCannedMessage:
                editCannedMessage(e.data);
                return true;

            case kCmd_SaveCannedMessageEdit:
                if (mEditDialog != null) {
                    String text = mEditDialog.getDescendantWithID(kEditCannedMessageDialogNameFieldID).toString();
                    if (text.length() > kMaxCannedMessageLength)
                        text = text.substring(0, kMaxCannedMessageLength);
                    mPrewritten[mEditIndex] = text;
                    fillPrewrittenList();
                    mEditDialog.hide();
                    mEditDialog = null;
                }
                return true;

            case -23:
                // the settings were restored from the service
                load();
                return true;
        }
        return super.receiveEvent(e);
    }

    private final void showView(boolean advanced)
    {
        mShowingAdvanced = advanced;
        if (advanced) {
            mGeneralView.hide();
            mAdvancedView.show();
            setFocusedChild(mAdvancedView);
        } else {
            mAdvancedView.hide();
            mGeneralView.show();
            setFocusedChild(mGeneralView);
        }
        invalidate();
    }

    /**
     * The stored settings into the controls.
     */
    private final void load()
    {
        SMSSettings settings = SMSSettings.instance();
        mSaveOutgoing.setValue(settings.getSaveOutgoingMessages());
        mIncludeOriginal.setValue(settings.getIncludeOriginalInReply());
        mRequestReply.setValue(settings.getEnableReplyRequest());
        mDeliveryReport.setValue(settings.getEnableDeliveryReport());
        mRingTonePicker.setRingTone(settings.getNewMessageNotification());
        mPrewritten = settings.getPrewrittenMessages();
        fillPrewrittenList();
        mUseServiceCenter.setValue(settings.getUseServiceCenterNumber());
        mServiceCenter.setText(settings.getServiceCenterNumber());
        mValidityPeriod.setValue(settings.getMessageValidityPeriod());
    }

    /**
     * The controls into the stored settings.
     */
    private final void save()
    {
        SMSSettings settings = SMSSettings.instance();
        mRingTonePicker.stopPreview();
        settings.setSaveOutgoingMessages(mSaveOutgoing.getValue());
        settings.setIncludeOriginalInReply(mIncludeOriginal.getValue());
        settings.setEnableReplyRequest(mRequestReply.getValue());
        settings.setEnableDeliveryReport(mDeliveryReport.getValue());
        settings.setNewMessageNotification(mRingTonePicker.getRingTone());
        settings.setPrewrittenMessages(mPrewritten);
        settings.setUseServiceCenterNumber(mUseServiceCenter.getValue());
        settings.setServiceCenterNumber(mServiceCenter.toString());
        settings.setMessageValidityPeriod(mValidityPeriod.getValue());
    }

    private final void fillPrewrittenList()
    {
        mPrewrittenList.removeAllItems();
        for (int i = 0; i < mPrewritten.length; i++)
            mPrewrittenList.addItem(mPrewritten[i], this, kCmd_EditCannedMessage, i, null);
    }

    private final void editCannedMessage(int index)
    {
        if (index < 0 || index >= mPrewritten.length)
            return;
        mEditIndex = index;
        mEditDialog = SMS.getInstance().getDialog(kEditCannedMessageDialog, this);
        EditText field = (EditText) mEditDialog.getDescendantWithID(kEditCannedMessageDialogNameFieldID);
        field.setText(mPrewritten[index]);
        mEditDialog.setFocusedChild(field);
        mEditDialog.show();
    }
}
