/*
 * Dialog holding a phone-number field under a label chosen by a reason code. Event 32854 posts the
 * entered number, or null when the field is empty, through the caller's event and then closes the
 * dialog.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.Factory;
import danger.ui.LabeledGrid;
import danger.ui.PhoneNumberTextField;
import danger.ui.StaticText;
import danger.ui.View;

final class ForwardOtherDialog extends DialogWindow
                               implements Resources, SystemStrings {




    // On confirm the dialog fires setEvent with the entered number, or null if empty
    static final ForwardOtherDialog create(int reason, Event setEvent) {

        // Dialog resource 343 is decoded through ForwardOtherFactory, so its class names become
        // this class and PhoneNumberTextField.
        ForwardOtherDialog dialog = (ForwardOtherDialog)(Telephone.sMe.getResources().getDialog (343,
            null, new ForwardOtherFactory()));

        dialog.init(reason, setEvent);

        return dialog;
    }

    private Event mEvent;
    private PhoneNumberTextField mField;

    public final void onDecoded()
    {
        mField = (PhoneNumberTextField)getDescendantWithID(2);
    }
    private final void init(int reason, Event setEvent)
    {
        mEvent = setEvent;
        String labelText = "";
        // Reason codes 0 to 3 pick string resources 238 to 241; any other code leaves the label
        // empty.
        switch (reason) {
            case 0:
               labelText = Telephone.sMe.getString(238);
               break;


            case 1:
               labelText = Telephone.sMe.getString(239);
               break;


            case 2:
               labelText = Telephone.sMe.getString(240);
               break;


            case 3:
               labelText = Telephone.sMe.getString(241);
               break;
        }
        StaticText label = (StaticText)getDescendantWithID(1);
        label.setText(labelText, 16);

        LabeledGrid grid = (LabeledGrid)this.getDescendantWithID(3);
        // The grid is laid out again because the label text just changed.
        grid.updateLayout();
    }

    public final void show() {
        super.show();
        // show and hide report to Telephone's secondary-window tracking, and hide passes this
        // instance.
        Telephone.onSecondaryWindowShow();
    }

    public final void hide() {
        super.hide();
        Telephone.onSecondaryWindowHide(this);
    }

    public final boolean receiveEvent(Event e)
    {

        switch (e.type) {
            case 32854:
               String phoneNumber = mField.toString();
               // An empty field is sent as null, so the receiver can tell "no number" from text.
               mEvent.argument = (phoneNumber.length() == 0) ? null : phoneNumber;
               mEvent.sendToTarget();

                hide();
                return true;

        }
        return super.receiveEvent(e);
    }


    /**
     * Maps the two class names used in the dialog resource to new instances; any other name goes
     * to the default Factory.
     */
    static final class ForwardOtherFactory extends Factory {
       public final View createView(String className) {
           if (className.equals("apps.telephone.ForwardOtherDialog")) {
               return new ForwardOtherDialog();
           }

           if(className.equals("apps.telephone.PhoneNumberTextField")) {
               return new PhoneNumberTextField();
           }

           return super.createView(className);
       }

       public ForwardOtherFactory() {}
    }

}
