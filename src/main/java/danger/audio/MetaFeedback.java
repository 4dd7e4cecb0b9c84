package danger.audio;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;

/** 
  *
  *     Watches for the MIDI end-of-track meta event and then
  *     destroys the sequence.
  *
  **/
class MetaFeedback implements MetaEventListener
{
    private SimSequence mSeq;
    private boolean mDone;

    public void meta(MetaMessage m)
    {
	// 0x2F is the end-of-track meta event
	if (m.getType() == 0x2F) {
	    System.err.println("Done!! " + m.getData());
	    mDone = true;
	    mSeq.destroy();
	}
    }
    public boolean isDone() {
	return mDone;
    }
    public MetaFeedback(SimSequence seq) {
	mSeq = seq;
	mDone = false;
    }
};
