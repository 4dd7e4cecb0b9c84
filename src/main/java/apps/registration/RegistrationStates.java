package apps.registration;

/** The states of the registration window. */
interface RegistrationStates
{
    /**
     * The window is driven by these numeric states through setState. Registration states run 0 to
     * 15 and the quick tour runs 20 to 29, which starts at kQuickTourWheelPressState.
     */
    static final int kLocaleState           =   0;
    static final int kKeyboardMappingState  =   1;
    static final int kWelcomeState          =   2;
    static final int kFirstLastNameState    =   3;
    static final int kUsernameState         =   4;
    static final int kPasswordState         =   5;
    static final int kSecretQuestionState   =   6;
    static final int kTimezoneState         =   7;
    
    static final int kTermsOfServiceState   =   8;
    static final int kAcceptLicenseState    =   9;
    static final int kTransmittingState     =  10;
    
    /**
     * The suggest-username, success, existing-account and failed states are entered from the
     * account creation result.
     */
    static final int kSuggestUsernameState  =  11;
    
    static final int kSuccessState          =  12;
    static final int kSuccessMoreInfoState  =  13;
    static final int kUseExistingAccountState = 14;
    static final int kFailedState           =  15;
    
    // The screen that says to press the center of the wheel.
    static final int kQuickTourWheelPressState      =20;
    static final int kQuickTourScrollWheelState     =21;
    // The screen that asks to select the Done button if they're done,
    // otherwise they continue the wheel.
    static final int kQuickTourDoneButtonState      =22;
    // The screen that asks to select the Cancel button if they're done,
    // otherwise they continue the wheel.
    static final int kQuickTourCancelButtonState    =23;
    // The screen that describes the display
    static final int kQuickTourOpeningDisplayState  =24;
 
    static final int kQuickTourThumbTypingState = 25;
    
    static final int kQuickTourClosingDisplayState   = 26;
    
    // Menus
    static final int kQuickTourMenuButtonState      = 27;
    // Jump/Lock Button
    static final int kQuickTourJumpButtonState      = 28;
    static final int kQuickTourCongratulationsState = 29;
    

}
