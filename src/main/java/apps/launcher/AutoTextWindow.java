/*
 * Runs the auto-text preferences screen (resource 107), which edits the auto-capitalization and
 * auto-replace settings in ShortcutRules and the replacement rules in ShortcutDictionary.
 * onDecoded caches the controls, fills the list and syncs the controls. Each list item stores its
 * AutoTextRule as the argument of a kEditRule event, and receiveEvent reads it back to open the
 * editor. Deleting a rule or discarding custom rules needs confirmation through an alert first,
 * and overwriting happens only after the alert shown by addRule when the key already exists. Rule
 * changes update the dictionary and the list together. save() writes both stores, and revert()
 * restores and reloads them and rebuilds the view.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.ui.AlertWindow;
import danger.ui.CheckBox;
import danger.ui.GroupBox;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Window;
import danger.util.DEBUG;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;

import java.util.Enumeration;

public final class AutoTextWindow extends ModuleWindow 
implements
LauncherResources, PreferenceConstants, ResourceIDs, LauncherResourceEvents
{
    private CheckBox        mCapitalize;

    private GroupBox        mAutoReplaceBox;
    private ListView        mListView;

    private AlertWindow        mConfirmDiscardCustomWindow;
    private AlertWindow        mConfirmDeleteWindow;
    private AlertWindow        mConfirmOverwriteWindow;
    private Window          mReplacementRuleWindow;

    private ShortcutDictionary        mShortcutDictionary;

    public static final ModuleWindow createAndShow() 
    {
        ModuleWindow window = (ModuleWindow)Launcher.sMe.getResources().getScreen(107);
        window.show();
        return window;
    }

    public final void onDecoded() 
    {
        mCapitalize = (CheckBox)getDescendantWithID( 1 );
        mAutoReplaceBox = (GroupBox)getDescendantWithID(5);
        mListView = (AutoTextListView)getDescendantWithID(4);
        mListView.setAcceptFocus(true);
        mListView.snapHeight();

        // With insert-sorted on, later addItem calls keep alphabetical order without another sort.
        mListView.setInsertSorted(true);

        initListView();
        updateControls();
        setupMenu( 64, 3 );
    }

    final int getPrefsSubMenuItemID() 
    {
        return 3;
    }

    private final void updateControls() 
    {
        mCapitalize.setValue( ShortcutRules.getInstance().getAutoCapitalization() ? 1 : 0 );
        if ( ShortcutRules.getInstance().getAutoReplace() )
        {
            mAutoReplaceBox.setValue( 1 );
            mListView.enable();
        } else
        {
            mAutoReplaceBox.setValue( 0 );
            mListView.disable();
        }
    }

    private final void initListView()
    {
        mListView.removeAllItems();

        mShortcutDictionary = ShortcutDictionary.getInstance();
        // Keys and elements are read in lockstep, so each key is paired with the value at the same
        // position of the parallel enumeration.
        Enumeration keys = mShortcutDictionary.builtInKeys();
        Enumeration values = mShortcutDictionary.builtInElements();
        String key, value;
        AutoTextRule atr;

        while ( keys.hasMoreElements() )
        {
            key = (String)keys.nextElement();
            value = (String)values.nextElement();
            atr = new AutoTextRule( key, value );
            mListView.addItem( key, this, kEditRule, 0, atr );
        }

        // User rules are added after built-in ones; the sort below merges them.
        keys = mShortcutDictionary.userKeys();
        values = mShortcutDictionary.userElements();

        while ( keys.hasMoreElements() )
        {
            key = (String)keys.nextElement();
            value = (String)values.nextElement();
            atr = new AutoTextRule( key, value );
            mListView.addItem( key, this, kEditRule, 0, atr );
        }

        mListView.sort();
    }

    @Override final public boolean receiveEvent(Event e) 
    {
        switch (e.type) 
        {
            case kAddRule:
                showReplacementRuleWindow( null );
                return true;

            case kAskRemoveCurrentRule:
                askRemoveCurrentRule();
                return true;

            case EVENT_ASK_DISCARD_CUSTOM_RULES:
                askDiscardCustomRules();
                return true;

            case kEditRule:
                {
                    // The rule being edited is the one at the list's current selection.
                    MenuItem item = mListView.getItem( mListView.getValue() );
                    Event shortcutEvent = item.getEvent();
                    AutoTextRule atr = (AutoTextRule) shortcutEvent.argument;
                    showReplacementRuleWindow( atr );
                    return true;
                }


            case kAutoCapitalize:
                {
                    boolean capitalize = false;
                    if ( mCapitalize.getValue() != 0 ){
                        capitalize = true;
                    }
                    ShortcutRules.getInstance().setAutoCapitalization( capitalize );
                    return true;
                }
            case AUTO_REPLACE:
                {
                    boolean autoReplace = false;
                    if ( mAutoReplaceBox.getValue() != 0 ){
                        autoReplace = true;
                    }
                    ShortcutRules.getInstance().setAutoReplace(autoReplace);
                    return true;
                }
            case EVENT_DISCARD_CUSTOM_RULES:
                discardCustomRules();
                return true;

            case kOverwriteRule:
                overwriteRule( (AutoTextRule)e.argument );
                return true;

            case kDeleteCurrentRule:
                deleteCurrentRule();
                return true;
        }

        return super.receiveEvent(e);
    }

    /**
     * Restoring defaults is confirmed through the inherited alert first; restoreDefaults then
     * resets the dictionary and rebuilds the list.
     */
    final void askRestoreDefaults()
    {
        showRestoreDefaultsAlert( 83 );
    }

    final void restoreDefaults() 
    {
        mShortcutDictionary.restoreDefaults();
        initListView();
    }

    private final void showReplacementRuleWindow(AutoTextRule atr)
    {
        if ( atr != null)
            mReplacementRuleWindow = EditReplacementRuleWindow.createEditDialog(this, atr);
        else
            mReplacementRuleWindow = EditReplacementRuleWindow.createAddDialog(this);
        mReplacementRuleWindow.show();
    }

    final void replaceCurrentRuleWith( AutoTextRule newAtr )
    {

        int index = mListView.getValue();
        MenuItem item = ( mListView.getItem( index ) );
        Event oldE = item.getEvent();
        AutoTextRule oldAtr = (AutoTextRule) oldE.argument;

        // An empty key is ignored, leaving the old rule unchanged.
        if (newAtr.replaced.equals(""))
            return;

        if ( !newAtr.equals( oldAtr ) )
        {
            String oldKey = oldAtr.replaced;
            String oldValue = oldAtr.replaceWith;
            String newKey = newAtr.replaced;
            String newValue = newAtr.replaceWith;

            DEBUG.p("Update Rule:");
            DEBUG.p(oldKey + " => " + oldValue + " becomes " + newKey + " => " + newValue);

            // A rename moves the entry to the new key; a changed value is then stored under the
            // new key. Example: "teh" => "the" becoming "hte" => "the" only renames.
            if ( !oldKey.equals( newKey ) )
                mShortcutDictionary.updateKey(oldKey, newKey);
            if ( !oldValue.equals( newValue ) )
                mShortcutDictionary.put( newKey, newValue );

            // The old item is removed and a new one added, so the insert-sorted list places the
            // renamed key correctly.
            mListView.removeItem( index );
            mListView.addItem( newKey, this, kEditRule, 0, newAtr );
            mListView.invalidate();
        }
    }

    final void askRemoveCurrentRule()
    {
        // Don't actually remove it yet; wait for confirmation
        mConfirmDeleteWindow = Launcher.sMe.showAlert( 193,  this );
    }

    private final void askDiscardCustomRules()
    {
        mConfirmDiscardCustomWindow = Launcher.sMe.showAlert( 88, this );
    }

    private final void discardCustomRules()
    {
        mShortcutDictionary.removeUserRules();
        initListView();
        mConfirmDiscardCustomWindow = null;
    }

    private final void deleteCurrentRule()
    {
        int index = mListView.getValue();
        MenuItem item = ( mListView.getItem( index ) );
        Event oldE = item.getEvent();
        AutoTextRule oldAtr = (AutoTextRule) oldE.argument;

        mShortcutDictionary.remove( oldAtr.replaced );
        mListView.removeItem( index );
        mListView.invalidate();
        mConfirmDeleteWindow = null;
    }

    final void addRule( AutoTextRule atr )
    {
        // An empty key is ignored; an existing key asks before overwriting, otherwise the rule is
        // inserted at once.
        if (atr.replaced.equals(""))
            return;

        String s = (String)mShortcutDictionary.get(atr.replaced);

        if (s != null)
        {
            mConfirmOverwriteWindow = Launcher.sMe.getAlert(194, this);
            mConfirmOverwriteWindow.setMessageFormatText( String.valueOf(atr.replaced) );
            // The rule is attached to the alert's control 1; the kOverwriteRule case reads it back
            // from e.argument.
            mConfirmOverwriteWindow.setEventArgForControlWithID(1, atr);
            mConfirmOverwriteWindow.show();
        } else
            insertRule(atr);
    }

    private final void overwriteRule(AutoTextRule atr)
    {
        int cnt = mListView.itemCount();
        int index = -1;

        // Removes only the first list item whose text equals the key, so the re-added item does
        // not appear twice; if none matches, the rule is simply inserted.
        for ( int i = 0; i < cnt; i++ )
        {
            String listKey = mListView.getItemText( i );
            if ( listKey.equals( atr.replaced ) )
            {
                mListView.removeItem( i );
                break;
            }
        }
        insertRule(atr);
    }

    private final void insertRule(AutoTextRule atr)
    {
        DEBUG.p("Insert Rule " + atr.replaced + " => " + atr.replaceWith);

        // put replaces any existing value for the key, so the dictionary and the list stay in
        // step.
        mShortcutDictionary.put(atr.replaced, atr.replaceWith);
        mListView.addItem(atr.replaced, this, kEditRule, 0, atr);
        mListView.invalidate();
    }

    @Override
    public final void adjustActionMenuState( Menu menu )
    {
        // Item 1 needs list focus and item 2 needs at least one user rule before they are enabled.
        menu.enableItemWithID( 1, mListView.isFocused() );
        menu.enableItemWithID( 2, mShortcutDictionary.hasUserRules() );
        super.adjustActionMenuState(menu);
    }

    @Override
    final boolean revert()
    {
        // Restores the saved settings, reloads the dictionary and rebuilds the list, then re-syncs
        // the check box, group box and list enabling.
        ShortcutRules.getInstance().restore();
        ShortcutDictionary.reload();
        initListView();
        invalidate();
        updateControls();
        return true;
    }

    @Override
    final boolean save()
    {
        ShortcutDictionary.getInstance().save();
        ShortcutRules.getInstance().save();
        return true;
    }

    @Override
    protected final void onHide() 
    {
        // Closes any confirmation alert or rule editor still open, so none outlives this screen.
        if ( mConfirmDiscardCustomWindow != null)
            mConfirmDiscardCustomWindow.hide();
        if (mConfirmDeleteWindow != null)
            mConfirmDeleteWindow.hide();
        if (mConfirmOverwriteWindow != null)
            mConfirmOverwriteWindow.hide();

        if ( mReplacementRuleWindow != null )
            mReplacementRuleWindow.hide();
        mReplacementRuleWindow = null;

        super.onHide();
    }
}
