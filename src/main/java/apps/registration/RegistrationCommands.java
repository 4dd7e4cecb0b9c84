/*
 * Holds the integer codes that the registration panels and RegistrationApp switch on: validation
 * results from RegistrationPanel's validateUsername and validatePassword, and command event types.
 * Panels handle the navigation, help, text and tutorial commands themselves, and forward the
 * finish commands to the app, which also handles account creation. Because events are matched by
 * value alone, codes within a group must stay distinct.
 */
package apps.registration;

public interface RegistrationCommands
{
    // Error/Success return types for field validation.
    static final int kValidField                    = 1;
    /**
     * validateUsername returns these after checking a length of 2 to 32 and a leading letter, and
     * showErrorAlert turns each one into a localized message.
     */
    static final int kUsernameToShort               = -1001;
    static final int kUsernameToLong                = -1002;
    static final int kUsernameStartAlpha            = -1003;
    static final int kUsernameInvalidChar           = -1004;
    /**
     * Password codes come from validatePassword and pick dedicated alerts in showErrorAlert.
     */
    static final int kPasswordMismatch              = -1005;
    static final int kPasswordLengthWrong           = -1006;
    static final int kPasswordSameAsUserName        = -1007;
    
    // commands used by various widgets internal to the panels
    static final int kCmd_GoToEmergencyPhone        = 1000;
    static final int kCmd_GoToSupport               = 1001;
    static final int kCmd_ReturningUser             = 1002;
    static final int kCmd_NewUser                   = 1003;
    static final int kCmd_ShowPreviousPanel         = 1004;
    static final int kCmd_ShowNextPanel             = 1005;
    static final int kCmd_ViewLicense               = 1011;
    
    // commands used for coordinating app-level activity
    static final int kCmd_ReturnToRegistration      = 2000;
    /**
     * Panels re-send these two to RegistrationApp as a fresh event of the same type.
     */
    static final int kCmd_FinishRegistration        = 2001;
    static final int kCmd_FinishWithRoamingCheck	= 2002;
    /**
     * RegistrationApp casts this event's argument to CreateAccountInfo.
     */
    static final int kCmd_CreateAccount             = 2003;
    
    static final int kCmd_TextFieldContentsChanged  = 2004;

    // Commands for locale setting and tutorial
    static final int kCmd_LocaleSelected                = 2007;
    static final int kCmd_CancelChangeLanguageAndReboot = 2008;
    static final int kCmd_ChangeLanguageAndReboot       = 2009;
    static final int kCmd_GoToLocalePanel               = 2010;
    static final int kCmd_RestartTutorial               = 2011;
    static final int kCmd_RestartTutorialConfirmed      = 2012;
    static final int kCmd_TryDoneButton                 = 2013;

    /**
     * RegistrationPanel handles this by going straight to the welcome state.
     */
    static final int kCmd_SkipTutorial                  = 32782;
}
