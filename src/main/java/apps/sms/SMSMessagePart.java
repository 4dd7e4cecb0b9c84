package apps.sms;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.parsing.SMSPDUParser;

import java.io.IOException;

/**
 * One part of a (possibly concatenated) text message: its text, its place in the sequence and
 * where it is stored (storage bits 1 device, 2 radio, 4 SIM; slot -1 when it has no slot).
 */
final class SMSMessagePart
{
    private int mSlot;
    private int mSequence;
    private String mData;
    private int mStorage;

    SMSMessagePart()
    {
    }

    SMSMessagePart(int slot, int sequence, String data, int storage)
    {
        mSlot = slot;
        mSequence = sequence;
        mData = data;
        mStorage = storage;
    }

    final int getSlot()
    {
        return mSlot;
    }

    final int getSequence()
    {
        return mSequence;
    }

    final String getData()
    {
        return mData;
    }

    final int getStorage()
    {
        return mStorage;
    }

    /**
     * Slot and storage are set together, since a slot means something only within its storage.
     */
    final void setSlot(int slot, int storage)
    {
        mSlot = slot;
        mStorage = storage;
    }

    /**
     * A part equals a message read back from the radio or SIM when it is stored in the same
     * place and slot with the same text.
     */
    public final boolean equals(Object o)
    {
        // Compared with a parsed stored message by slot, storage location and text. A null text
        // matches only a null text.
        if (o instanceof SMSPDUParser) {
            SMSPDUParser parser = (SMSPDUParser) o;
            return mSlot == parser.getStorageSlot() &&
                   mStorage == parser.getStorageLocation() &&
                   (mData == null ? parser.getUserData() == null : mData.equals(parser.getUserData()));
        }
        // Any other object is equal only by identity.
        return super.equals(o);
    }

    public final int hashCode()
    {
        // Hashing on the slot alone agrees with equals, since equal parts share a slot.
        return mSlot;
    }

    final void writeToStream(ObjectOutputStream s)
        throws IOException
    {
        // This field order is the stored format, and readFromStream reads it back in the same
        // order. The version does not change it.
        s.writeInt(mSlot);
        s.writeInt(mSequence);
        s.writeString(mData);
        s.writeInt(mStorage);
    }

    final void readFromStream(ObjectInputStream s, int version)
        throws IOException
    {
        mSlot = s.readInt();
        mSequence = s.readInt();
        mData = s.readString();
        mStorage = s.readInt();
    }
}
