/*
 * Wraps a javax.sound.sampled Clip as a Sound. loadFromFile decodes a complete audio file held in
 * a byte array, converts µ-law and A-law data to signed 16-bit PCM, opens it into a Clip and
 * registers an AudioFeedback listener on that Clip. Playback, position and volume calls then act
 * on the Clip, while the route bus, priority and loop setters only store values. Per-instance
 * state is read and written under mLock, and most Clip calls swallow their exceptions, so calls
 * made before a successful load return defaults such as 0, false, or true from isDone.
 */
package danger.audio;

import danger.app.Event;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SimSound extends Sound
{
private int mType;
/**
 * Handle number passed to the constructor.
 */
private int mReference;
private boolean mIsPaused;
private boolean mLoopEnabled;
private int mRouteBus;
private int mPriority;
private int mLoopCount;
private int mVolume;
private int mVolumeClass;
private boolean mLoaded;
private boolean mDone;
/**
 * Raw file bytes, kept only after a successful load; getData returns them and destroy drops them.
 */
private byte []mData;
/**
 * Assigned in loadFromFile as soon as AudioSystem supplies a line and null before that, which is
 * one reason each Clip call sits inside a try block.
 */
private Clip mClip;
/**
 * Monitor for all mutable per-instance fields; created in initFields before the constructor sets
 * anything else.
 */
private Object mLock;
private AudioFeedback mAudioEvents;
/**
 * Distinct within the process, drawn from the static counter sRuntimeID.
 */
private int mRuntimeID;
/**
 * Stops playback first, then closes the Clip to release its line and clears the data and type, so
 * isLoaded reports false afterwards.
 */
public void destroy()
  {
   stop();
   synchronized(mLock)
      {
       try { mClip.close(); } catch(Exception e) {}
       mData = null;
       mType = 0;
       mLoaded = false;
      }
  }
public int getUniqueID() { synchronized(mLock) { return(mRuntimeID); } }
public byte[] getData() { synchronized(mLock) { return(mData); } }
public boolean
loadFromFile(byte[] data)
  {
   // Cleared before the attempt so that any failure path below returns false.
   mLoaded = false;
   synchronized(mLock)
       {
        try {
             // The stream parses the file header from the bytes; an unrecognised format raises
             // UnsupportedAudioFileException, which is caught below.
             AudioInputStream stream =
                AudioSystem.getAudioInputStream(
                               new ByteArrayInputStream(data));
             AudioFormat format = stream.getFormat();
             if (AudioManager.getDebugLevel() > 1)
                 System.err.println("AUDIO:file is " + format.getEncoding());
             // Companded data is converted to big-endian signed PCM with twice the sample and
             // frame size; for example, 8-bit mono µ-law at 8000 Hz with 1-byte frames becomes
             // 16-bit PCM with 2-byte frames, and the rate is unchanged.
             if ((format.getEncoding() == AudioFormat.Encoding.ULAW) ||
                 (format.getEncoding() == AudioFormat.Encoding.ALAW))
                {
                 AudioFormat pcm16 =
                    new AudioFormat(
                            AudioFormat.Encoding.PCM_SIGNED,
                            format.getSampleRate(),
                            format.getSampleSizeInBits() * 2,
                            format.getChannels(),
                            format.getFrameSize() * 2,
                            format.getFrameRate(),
                            true);
                 stream = AudioSystem.getAudioInputStream(pcm16, stream);
                 format = pcm16;
                }
             // Requests a Clip line for the stream's format with a buffer of frame count times
             // frame size, e.g. 8000 frames × 2 bytes = 16000 bytes. The Clip class is resolved
             // once from its array descriptor and cached in sClipClass.
             DataLine.Info info =
               new DataLine.Info((sClipClass != null ?
                                         sClipClass :
                                         (sClipClass =
                                          classForName("[Ljavax.sound.sampled.Clip;",
                                                       false))),
                                 stream.getFormat(),
                                 ((int)stream.getFrameLength() *
                                  format.getFrameSize()));
             mClip = (Clip)AudioSystem.getLine(info);
             // The listener is added before open, so line events produced by open also reach
             // AudioFeedback.
             mClip.addLineListener(mAudioEvents);
             mClip.open(stream);
             // The data is stored and the sound is marked loaded only after open has succeeded.
             mData = data;
             mLoaded = true;
            }
         catch (UnsupportedAudioFileException e)
            {
             if (AudioManager.getDebugLevel() > 1)
                 System.err.println("AUDIO:unsupported file");
            }
         catch (Exception e)
              {
               // Any other failure, such as no matching line or a failed conversion or open, also
               // leaves mLoaded false.
               if (AudioManager.getDebugLevel() > 1)
                   System.err.println("AUDIO:bad file");
              }
       }
    return(mLoaded);
  }
public boolean
loadFromFrequency(int loopStart, int loopEnd, int channels, int frequency)
  {
   // Always reports failure; the two custom loaders below do the same.
   if (AudioManager.getDebugLevel() > 1)
       System.err.println("AUDIO:Sound.loadFromFrequency not implemented");
   return false;
  }
public boolean
loadFromCustom8bit(byte[] data, int loopStart, int loopEnd,
                   int channels, int frequency)
  {
   if (AudioManager.getDebugLevel() > 1)
       System.err.println("AUDIO:Sound.loadFromCustom8bit not implemented");
   return false;
  }
public boolean
loadFromCustom16bit(short[] data, int loopStart, int loopEnd,
                    int channels, int frequency)
  {
   if (AudioManager.getDebugLevel() > 1)
       System.err.println("AUDIO:Sound.loadFromCustom16bit not implemented");
   return false;
  }
public boolean
setSampleLoopPoints(int startFrame, int endFrame)
   {
    // Loop points are frame indices; if there is no Clip or the Clip rejects the range, the
    // exception is swallowed and false is returned.
    synchronized(mLock)
        {
         try
              {
               mClip.setLoopPoints(startFrame, endFrame);
               return(true);
              }
         catch (Exception e) {}
         return(false);
        }
   }
public int getSampleStartLoopPoint()
           {
            // Returns 0 whatever loop points were set; getSampleEndLoopPoint behaves the same way.
            synchronized(mLock)
                {
                }
            return(0);
           }
public int getSampleEndLoopPoint()
           {
            synchronized(mLock)
                {
                }
            return(0);
           }
public void setRouteBus(int routebus)
            {
             synchronized(mLock)
                 { mRouteBus = routebus; }
            }
public void setVolumeClass(int class_)
            {
             synchronized(mLock)
                 { mVolumeClass = class_; }
            }
public int getVolumeClass()
           {
            synchronized(mLock) { return(mVolumeClass); }
           }
/**
 * Callers hold mLock, because this reads mVolumeClass and mClip without taking the lock itself.
 */
private final void
pSetClipVolume(int volume)
   {
    try {
         // The class volume from AudioManager and this sound's percent are combined in integer
         // arithmetic, then scaled to 0..1; class 80 and volume 50 give 4000/100 = 40, then 0.4.
         double vol = (((AudioManager.getVolume(mVolumeClass) * volume) / 100) / (double)100);
         // Zero is clamped because log(0) is negative infinity; 0.0001 maps to −80 dB.
         if (vol == 0) vol = .0001;
         FloatControl control =
             (FloatControl)mClip.getControl(FloatControl.Type.MASTER_GAIN);
         // Linear amplitude is converted to decibels as 20·log10(vol); 0.4 gives about −7.96 dB. A
         // Clip without a MASTER_GAIN control throws, and the catch leaves the gain unchanged.
         control.setValue((float)((float)20 * Math.log(vol) / Math.log(10)));
        }
    catch (Exception e) {}
   }
public void
setVolume(int percent)
   {
    // The new percent is stored and applied at once; start reapplies it each time.
    synchronized(mLock)
         {
          mVolume = percent;
          pSetClipVolume(mVolume);
         }
   }
public int getVolume() { synchronized(mLock) { return(mVolume); } }
public void setMute(boolean mute) {}
public void setPriority(int level)
            {
             synchronized(mLock) { mPriority = level; }
            }
public int getPriority() { synchronized(mLock) { return(mPriority); } }
public int getPlaybackLength()
           {
            synchronized(mLock)
                {
                 // Length is measured in frames; it is 0 when there is no Clip.
                 try { return((int)mClip.getFrameLength()); }
                 catch (Exception e) {}
                 return(0);
                }
           }
public int getPlaybackPosition()
           {
            synchronized(mLock)
                {
                 try { return(mClip.getFramePosition()); }
                 catch (Exception e) {}
                 return(0);
                }
           }
public void setPlaybackPosition(int position)
            {
             synchronized(mLock)
                 { try { mClip.setFramePosition(position); } catch (Exception e) {} }
            }
public void setMillisecondPosition(int position)
            {
             // Milliseconds are scaled to microseconds; 1500 becomes 1,500,000.
             synchronized(mLock)
                 { try { mClip.setMicrosecondPosition(position * 1000); } catch (Exception e) {} }
            }
public int getMillisecondPosition()
           {
            // The Clip's microsecond position is divided by 1000, so 2,500,000 µs gives 2500 ms;
            // it returns 0 when there is no Clip.
            synchronized(mLock)
                { try { return((int)mClip.getMicrosecondPosition()/1000); } catch (Exception e) {} }
            return(0);
           }
public boolean isDone()
   {
    synchronized(mLock)
        {
         // A sound counts as done when the Clip is neither active nor running; without a usable
         // Clip, the catch leads to true.
         try { return(!(mClip.isActive() || mClip.isRunning())); }
         catch (Exception e) {}
         return(true);
        }
   }
public void setLoops(int value) {}
public int getLoops() { return(0); }
public void setLoopingEnabled(boolean value)
            {
             synchronized(mLock)
                   { mLoopEnabled = value; }
            }
public boolean isLoopingEnabled() { synchronized(mLock) { return(mLoopEnabled); } }
public void setLoopCount(int value)
            {
             synchronized(mLock)
                 { mLoopCount = value; }
            }
public int getLoopCount() { synchronized(mLock) { return(mLoopCount); } }
public void setBuzzFlashEnable(boolean value0, boolean value1) {}
public void setBuzzFlash(boolean value0, boolean value1) {}
public void setRate(int value) { synchronized(mLock) {} }
public int getRate() { synchronized(mLock) {} return(0); }
/**
 * position is a frame index. The volume is applied after start so that the current AudioManager
 * class volume is recomputed on every playback.
 */
public boolean start(int position)
   {
    synchronized(mLock)
         {
          try {
               mClip.setFramePosition(position);
               mClip.start();
               pSetClipVolume(mVolume);
               return(true);
              }
          catch (Exception e) {}
          return(false);
         }
   }
public void stop()
   {
    synchronized(mLock)
         {
          // Stopping leaves the frame position where it is; start sets it again.
          try { mClip.stop(); }
          catch (Exception e) {}
         }
   }
public void setDoneCallbackEvent(Event value0, boolean value1) {}
public void setDoneCallbackEvent(Event value) {}
void doDoneCallbackEvent() {}
public void setStoppedCallbackEvent(Event value0, boolean value1) {}
public void setStoppedCallbackEvent(Event value) {}
void doStoppedCallbackEvent() {}
public void fadeFromToInTime(int fromVolume, int toVolume, int milliseconds)
   {
    // Only logs at debug level above 1; the volume is not changed.
    if (AudioManager.getDebugLevel() > 1)
        System.err.println("AUDIO:Sound.fadeFromToInTime not implemented");
   }
public boolean isLoaded()
           {
            synchronized(mLock)
                 { return(mLoaded); }
           }
public void pause()
           {
            // Only records the paused flag under the lock.
            synchronized(mLock)
                 { mIsPaused = true; }
           }
public void resume()
           {
            synchronized(mLock)
                { mIsPaused = false; }
           }
public boolean isPaused()
           {
            synchronized(mLock)
                 { return(mIsPaused); }
           }

// Resolves the named class; when not direct, the name is an array type and its element class is returned.
static Class classForName(String name, boolean isDirect)
   {
    Class type = null;
    // When isDirect is false, getComponentType maps an array descriptor "[Lx;" to class x. A
    // missing class becomes NoClassDefFoundError, an Error, so the catch (Exception) in
    // loadFromFile does not handle it.
    try { type = (isDirect ? (type = Class.forName(name)) : Class.forName(name).getComponentType()); }
    catch (ClassNotFoundException cnfe)
       { throw new NoClassDefFoundError(cnfe.getMessage()); }
    return(type);
   }

/**
 * Cache for the Clip class, filled on the first call to loadFromFile.
 */
static Class sClipClass;
/**
 * Instance counter, guarded by the SimSound.class monitor.
 */
static int sRuntimeID;

/**
 * Creates the lock and the line listener, so initFields must run before anything uses either.
 */
private final void
initFields()
   {
    mLock = new Object();
    mAudioEvents = new AudioFeedback();
   }
public SimSound(boolean dontGenHandle,
                        int handleNumber,
                        SimAudioManagerImpl manager)
throws AudioException
{
 initFields();
 mType = 0;
 mReference = handleNumber;
 mVolume = 100;
 // The counter is pre-incremented under the class lock, so the first instance gets 1 and
 // concurrent constructors never share an ID.
 synchronized(SimSound.class) { mRuntimeID = ++sRuntimeID; }
}
}
