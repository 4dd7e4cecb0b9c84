/*
 * Gathers the numeric resource IDs that the registration code passes to the platform's resource
 * lookups: panels, dialogs, alerts, the screen and its action menus, child widgets within each
 * panel, and localized strings and formats. RegistrationApp loads its window with
 * kRegistrationScreenID, and RegistrationPanel uses the alert and kStr_ username IDs in
 * showErrorAlert. Each value must match the resource entry with that number, so renumbering here
 * without changing the resources breaks the lookups.
 */
package apps.registration;

/** Defines the resource IDs used by the registration app. */
public interface RegistrationResources
{
    // Panels
    static final int ID_SUCCESS_PANEL               =  10;
    static final int ID_LOCALE_PANEL                =  11;

    /**
     * Quick tour panel IDs are not consecutive and interleave with the dialog and image IDs in
     * this block.
     */
    static final int ID_QUICK_TOUR_WHEEL_PRESS_PANEL =  16;
    static final int ID_QUICK_TOUR_SCROLL_WHEEL_PANEL=  21;    
    // Dialogs
    static final int QUICK_TOUR_SELECTION_DIALOG     =  18;

    static final int ID_QUICK_TOUR_CONGRATS_PANEL   =  23;

    /**
     * There are three trackball grid IDs, one for each state named.
     */
    static final int ID_TRACKBALL_GRID_NORMAL       =  25;
    static final int ID_TRACKBALL_GRID_OVER         =  26;
    static final int ID_TRACKBALL_GRID_PRESSED      =  27;

    /**
     * The main sign-up panels take the consecutive IDs 184 to 193.
     */
    static final int ID_KEYBOARD_MAPPING_PANEL      = 184;
    static final int ID_WELCOME_PANEL               = 185;
    static final int ID_FIRST_LAST_PANEL            = 186;
    static final int ID_USERNAME_PANEL              = 187;
    static final int ID_PASSWORD_PANEL              = 188;
    static final int ID_SECRET_QUESTION_PANEL       = 189;
    static final int ID_TIME_ZONE_PANEL             = 190;
    static final int ID_SERVICE_PANEL               = 191;
    static final int ID_LICENSE_PANEL               = 192;
    static final int ID_TRANSMITTING_PANEL          = 193;

    static final int ID_SUGGEST_USERNAME_PANEL      = 197;
    static final int ID_MORE_INFO_PANEL             = 198;
    static final int ID_FAILURE_PANEL               = 199;

    /**
     * 202 is listed before 201, and the block is not in numeric order, so check for clashes by
     * value rather than by position.
     */
    static final int ID_QUICK_TOUR_DONE_PANEL       = 202;
    static final int ID_EXISTING_ACCOUNT_PANEL      = 201;

    static final int ID_QUICK_TOUR_CANCEL_PANEL     = 203;
    static final int ID_QUICK_TOUR_OPENING_PANEL    = 206;
    static final int ID_QUICK_TOUR_TYPING_PANEL     = 211;
    static final int ID_QUICK_TOUR_CLOSING_PANEL    = 212;
    static final int ID_QUICK_TOUR_MENU_PANEL       = 213;
    static final int ID_QUICK_TOUR_JUMP_PANEL       = 214;

    /**
     * IDs 30 to 32 are the dedicated password alerts that showErrorAlert chooses.
     */
    static final int ID_PASSWORD_EQUALS_USERNAME_ALERT = 32;
    static final int ID_PASSWORD_MISMATCH_ALERT        = 31;
    static final int ID_PASSWORD_LENGTH_WRONG_ALERT    = 30;
    static final int kDoneButtonTryoutAlert            = 207;
    /**
     * RegistrationPanel shows this alert before restarting the quick tour.
     */
    static final int kRestartTutorialAlert             = 208;
    
    static final int kJumpScreenDialog               = 205;
    
    //items in the Change Locale main menu item
    
    static final int ID_CHANGE_LOCALE_ITEM         = 1;
    static final int ID_CHANGE_LOCALE_DIVIDER      = 2;
    
    /**
     * These item IDs reuse 1 and 2 from the locale menu above, so each group is a separate
     * numbering within its own menu.
     */
    static final int ID_QUICK_TOUR_NEXT            = 1;
    static final int ID_QUICK_TOUR_BACK            = 2;
    static final int ID_QUICK_TOUR_RESTART         = 3;
    static final int ID_QUICK_TOUR_SKIP            = 4;

    
    //Registration screen and action menus
    
    static final int kRegistrationScreenID        = 47;
    
    /**
     * One action menu serves the main window, one the welcome panel and one the quick tour menu
     * button panel.
     */
    static final int kMainWindowActionMenuID      = 114;
    static final int kMainWindowWelcomePanlActionMenuID    = 128;
    static final int kMainWindowQuickTourMenuButtonPanelActionMenuID    = 204;
    
    //LocaleState
    static final int kLocalePanelWelcomeTextID            = 2;
    /**
     * Child IDs in the per-state blocks below name widgets inside a single panel. Values such as 2
     * and 6 recur in many panels, so an ID means something only within its own panel.
     */
    static final int kLocalePanelIntroTextBoxID           = 3;
    static final int kLocalePanelLocalesMenuID            = 4;
    static final int kLocalePanelNextButtonID             = 6;

    //KeyboardMappingState
    static final int kKeyboardMappingPanelWelcomeTextBoxID= 2;
    /**
     * The keyboard mapping panel's locales menu is 3, while the locale panel's is 4, so the two
     * panels cannot share one constant.
     */
    static final int kKeyboardMappingPanelLocalesMenuID   = 3;
    static final int kKeyboardMappingPanelWarningTextBoxID= 4;
    static final int kKeyboardMappingPanelNextButtonID    = 6;
    static final int kKeyboardMappingPanelBackButtonID    = 7;

    //WelcomeState
    static final int kWelcomePanelWelcomeTextBoxID   = 2;
    static final int kWelcomePanelIntroTextBoxID     = 3;

    static final int kWelcomePanelNextButtonID       = 5;

    //FirstLastNameState
    static final int kFirstLastPanelFirstTextFieldID = 2;
    static final int kFirstLastPanelLastTextFieldID  = 3;
    
    static final int kFirstLastPanelNextButtonID     = 6;

    //UsernameState
    static final int kUsernamePanelUsernameTextFieldID = 3;

    static final int kUsernamePanelNextButtonID       = 6;
    static final int kUsernamePanelTextBoxID          = 4;
    
    //PasswordState
    static final int kPasswordPanelPasswordTextFieldID   = 2;
    static final int kPasswordPanelConfirmTextFieldID    = 3;
  
    static final int kPasswordPanelNextButtonID      = 6;
    
    //SecretQuestionState
    static final int kSecretQuestionPanelQuestionMenuID  = 2;    
    static final int kSecretQuestionPanelAnswerTextFieldID  = 3;

    static final int kSecretQuestionPanelNextButtonID = 6;
    
    //TimezoneState
    static final int kTimeZonePanelIntroTextBoxID      = 3;
    static final int kTimeZonePanelTimeZoneMenuID      = 4;

    //TermsOfServiceState
    static final int kTermsOfServiceText             = 2;

    /**
     * The terms of service buttons use 3 to 5 instead of the 6 that most panels use for Next.
     */
    static final int kTermsOfServicePanelNextButtonID        = 3;
    static final int kTermsOfServicePanelViewLicenseButtonID = 4;
    static final int kTermsOfServicePanelBackButtonID        = 5;

    //AcceptLicenseState
    static final int kAcceptLicensePanelNextButtonID = 3;
    
    //TransmittingState
    static final int kTransmittingPanelProgressBarID = 3;
    
    //SuggestUsernameState
    static final int kSuggestUsernamePanelSuggestionsMenuID  = 2;
    static final int kSuggestUsernamePanelUsernameTextFieldID = 3;

    static final int kSuggestUsernamePanelNextButtonID = 6;

    //SuccessState
    static final int kSuccessPanelCongratulationsTextBoxID = 2;

    static final int kSuccessPanelNextButtonID                     = 5;
    
    //SuccessMoreInfoState
    static final int kSuccessMoreInfoPanelNextButtonID = 5;

    //FailedState
    static final int kFailurePanelTextBoxID = 2;

    static final int kFailurePanelNextButtonID = 4;

    //UseExistingAccountState
    static final int kUseExistingAccountPanelNextButtonID = 5;

    //QuickTour panels
    static final int kQuickTourScrollWheelPanelBackButtonID = 15;
    
    /**
     * Quick tour button IDs vary by panel (6, 8 and 15), so they cannot be inferred from the usual
     * pattern.
     */
    static final int kQuickTourDoneButtonPanelTryButtonID = 6;
    static final int kQuickTourDoneButtonPanelBackButtonID = 8;
    //Quick tour cancel button panel
    static final int kQuickTourCancelButtonPanelRestartButtonID = 6;
    static final int kQuickTourThumbTypingPanelFieldID = 5;
    static final int kQuickTourCongratulationsPanelNextButtonID = 6;
    

    //RegistrationApp
    static final int kFmt_UsernameTag    = 88;
    static final int kFmt_WelcomeToCarrier = 90;
    
    /**
     * showErrorAlert uses this alert for username errors and sets its message from the
     * kStr_Username strings.
     */
    static final int kInvalidLoginAlertID = 132;
    /**
     * RegistrationApp.finishWithRoamingCheck loads alert 91 as a literal, which equals this
     * constant, so the two must change together.
     */
    static final int kRoamingAlert = 91;
    
    static final int kStr_AlternateTermsOfServiceText  = 15;
    static final int kStr_CancelButton                 = 4;
    static final int kStr_Congratulations              = 20;
    /**
     * These names match the service error codes declared in RegistrationApp and take the IDs 80 to
     * 83.
     */
    static final int kStr_DeviceAlreadyRegistered      = 80;
    static final int kStr_ErrorMessageFormat           = 28;
    static final int kStr_GeneralProblem               = 85;
    static final int kStr_KeyboardMappingWarning       = 126;
    static final int kStr_KeyboardMappingWelcome       = 120;
    static final int kStr_LocaleWelcome                = 66;
    static final int kStr_MSISDNAlreadyInUse           = 83;
    static final int kStr_Next                         = 99;
    static final int kStr_Back                         = 98;
    static final int kStr_Restart                      = 129;
    static final int kStr_SIMIDAlreadyExists           = 81;
    static final int kStr_SIMIDInvalid                 = 82;
    static final int kStr_ServiceProblem               = 84;
    /**
     * IDs 60 to 63 are the four messages that showErrorAlert places in the generic invalid-login
     * alert.
     */
    static final int kStr_UsernameInvalidChar          = 63;
    static final int kStr_UsernameStartAlpha           = 62;
    static final int kStr_UsernameToLong               = 61;
    static final int kStr_UsernameToShort              = 60;
    static final int kStr_WelcomeTag                   = 49;
    static final int kStr_ChangeLocaleAndRestartAlertTitle = 130;
    static final int kStr_ChangeLocaleAndRestartAlertText  = 131;
}
