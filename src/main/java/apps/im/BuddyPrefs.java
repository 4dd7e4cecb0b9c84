/*
 * Holds a buddy's notification settings: a name, a 0/1 custom-notification flag, and ring tones
 * for logon, logoff and new messages.
 */
package apps.im;

import danger.audio.RingToneObject;

class BuddyPrefs {

    private final void initDefaults() {
        save = false;
    }

    BuddyPrefs() {
        initDefaults();
    }

    BuddyPrefs(String inName, boolean inCustomNotification, RingToneObject inLogon, RingToneObject inLogoff, RingToneObject inNewMessage) {
        initDefaults();    
        this.name = inName;
        // The boolean is stored as 1 or 0. Both constructors start with save cleared.
        this.hasCustomNotification = inCustomNotification?1:0;
        this.logonNotification = inLogon;
        this.logoffNotification = inLogoff;
        this.newMessageNotification = inNewMessage;        
    }
    
    boolean save;
    String name;
    int hasCustomNotification;
    RingToneObject logonNotification;    
    RingToneObject logoffNotification;
    RingToneObject newMessageNotification;
}
