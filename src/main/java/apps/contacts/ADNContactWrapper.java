/*
 * Pairs one SIM phone-book record with a contact record built from the SIM record's name tag and
 * dialing number, and keeps the two in step. create builds the wrapper and init fills it. update
 * then copies a newer SIM record into the held one. It rewrites the existing contact, builds one
 * if none existed, or drops the contact when the record has become empty. An empty SIM record
 * always leaves mContact null, so callers must check it before use.
 */
package apps.contacts;

import danger.system.phone.GSMADNRecord;

/**
 Wraps a SIM item and glueing it to a ContactDataRecord so that it can be used easily.
 <p>
 @see ContactDataRecord */
final class ADNContactWrapper {

   GSMADNRecord mRecord;
   /**
    * Null whenever the wrapped record is empty; otherwise a contact carrying the record's tag and
    * number.
    */
   ContactDataRecord mContact;
   int mIndex;
   int mSource;

   // ======================================================================
   /** @param inRecord The SIM record
       @param inIndex The index in the list
       @param inSource The SIM index */
   public static final ADNContactWrapper create(final GSMADNRecord inRecord,final int inIndex,final int inSource) {
      final ADNContactWrapper theWrapper = new ADNContactWrapper();
      theWrapper.init(inRecord, inIndex, inSource);
      return(theWrapper);
   }

   // ======================================================================
   private final void init(final GSMADNRecord inRecord,final int inIndex,final int inSource) {
      mRecord = inRecord;
      mIndex = inIndex;
      mSource = inSource;
      if (!(inRecord.isEmpty())) {
         mContact = SIMPhoneBook.makeContact(inRecord.mAlphaTag, inRecord.mDialingNumber);
      } else {
         mContact = null;
      }
   }

   // ======================================================================
   public final void update(final GSMADNRecord inRecord) {
      try {
         // The new values are copied into the held record and the mRecord reference is never
         // reassigned, so anyone sharing that object sees the new values.
         mRecord.copyFrom(inRecord);
         if (!(inRecord.isEmpty())) {
            if (mContact != null) {
               // The existing contact is edited in place rather than rebuilt, and only phone slot
               // 0 is rewritten.
               ContactDataRecordWriter theWriter = new ContactDataRecordWriter(mContact);
               theWriter.setFirstName(mRecord.mAlphaTag);
               theWriter.setDisplayNameFirst(mRecord.mAlphaTag);
               theWriter.setPhoneNumber(0, mRecord.mDialingNumber);
               theWriter.flush();
               mContact.initializeCaches();
            } else {
               mContact = SIMPhoneBook.makeContact(inRecord.mAlphaTag, inRecord.mDialingNumber);
            }
         } else {
            mRecord.clear();
            mContact = null;
         }
      } catch (Exception e) {
         // Any exception is printed and swallowed, so the record may already hold the new values
         // while the contact was not brought up to date.
         System.err.println("ADNContactWrapper.updateContact: caught " + e);
         e.printStackTrace();
      }
   }

   // ======================================================================
   private ADNContactWrapper() {
   }
}
