package danger.audio;

import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/** 
  *
  *     Records when an audio line reports that it has stopped.
  *
  **/

class AudioFeedback implements LineListener
{
    /**
     * Set once and never cleared, so one listener serves a single play.
     */
    private boolean mDone = false;

    public void  update(LineEvent le)
    {
	if (le.getType() == LineEvent.Type.STOP) {
	    mDone = true;
	}	    
    }
    public boolean isDone() {
	return mDone;
    }
    public AudioFeedback() {}
};
