/*
 * Provides audio through Java Sound. initialize builds a table of eight MIME types, each with a
 * codec number and a header magic value, and loads an instrument bank from the classpath or,
 * failing that, from disk. It turns audio on only when the bank loads, a system property enables
 * it, and a synthesizer, a sequencer and a default mixer all exist. The resulting sAudioBuiltIn
 * flag then gates sequences, sounds, timing and the mixer rate. Recorders and streams always
 * throw, and most other operations return fixed defaults.
 */
package danger.audio;

import danger.system.SimHardwareImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.sampled.AudioSystem;

/** This class, being an AudioManager implementation, extends
  * AudioManagerImpl.
  */

public class SimAudioManagerImpl extends AudioManagerImpl
{
    /**
     * These system properties are parsed with Integer.parseInt, so a value that is not a number
     * throws NumberFormatException; an unset property counts as 0.
     */
    static final private String sAudioDebugLevelName = "com.danger.audio_debug_level";
    static final private String sEnableSimAudioFlag = "com.danger.enable_sim_audio";

    /**
     * The classpath path is tried first and this path, relative to the working directory, second.
     */
    static final private String sDangerBankFile = "audio/bank/dangerBank.hsb";
    static final private String sDangerBankFileInJar = "/audio/bank/dangerBank.hsb";
    static private Soundbank sDangerBank;
    
    /**
     * Opened in initialize; getTime reads its position only while audio is built in.
     */
    static Synthesizer sSynthesizer;
    static private boolean sAudioBuiltIn;

    // the MIME to codec translation table
    static final private int sMidiHeader = 0x6468544D;
    static final private int sRmfHeader = 0x5A455249;
    static final private int sWavHeader = 0x46464952;
    static final private int sAifHeader = 0x4D524F46;

    /**
     * Stays null until initialize runs, and every codec lookup reads it, so initialize must come
     * first.
     */
    static private MimeType sMimes[] = null;
    
    public void initialize()
    {
	// Bit 1 is set only once a bank stream has been obtained; a zero mask keeps audio off.
	int mask = 0;  

	InputStream bankStream = null;

	sMimes = new MimeType[8];
	sMimes[0] = new MimeType("audio/midi", 1, sMidiHeader);
	sMimes[1] = new MimeType("audio/x-midi", 1, sMidiHeader);
	
	sMimes[2] = new MimeType("audio/rmf", 2, sRmfHeader);
	sMimes[3] = new MimeType("audio/x-rmf", 2, sRmfHeader);

	sMimes[4] = new MimeType("audio/aiff", 4, sAifHeader);
	sMimes[5] = new MimeType("audio/x-aiff", 4, sAifHeader);

	sMimes[6] = new MimeType("audio/wav", 3, sWavHeader);
	sMimes[7] = new MimeType("audio/x-wav", 3, sWavHeader);

	// if we have trouble loading the bankfile,
	// or have insufficient resources, or the user manually
	// disables the audio subsystem, we won't be built in.

	try {
	    System.err.println("AUDIO: Looking for instrument bank in jar file.");
	    bankStream = getClass().getResourceAsStream(sDangerBankFileInJar);
	    // getResourceAsStream returns null when the bank is not on the classpath. A missing disk
	    // file throws instead, which lands in the catch with mask reset to 0.
	    if (bankStream == null) {
		// fall back to the bank file on disk
		File bankFile = new File(sDangerBankFile);
		System.err.println("AUDIO: Looking for instrument bank file at: " + bankFile.getAbsolutePath());
		bankStream = new FileInputStream(bankFile);
		System.err.println("JAVASOUND: Danger bank location is: " + bankFile);
	    }
	    if (bankStream != null) mask |= 1;
	} catch (Throwable t) {
	    mask = 0;
	}
	
	// see if the user has blocked our access
	if (getSimAudioEnableLevel() < 1) {
	    mask = 0;
	}

	if (mask != 0) {
	    sAudioBuiltIn = true;
	    
	    try {
		if (MidiSystem.getSynthesizer() == null) {
		    sAudioBuiltIn = false;
		}

		if (MidiSystem.getSequencer() == null) {
		    sAudioBuiltIn = false;
		} else {
		    // have a sequencer but no mixer
		    if (AudioSystem.getMixer(null) == null) {
			sAudioBuiltIn = false;
		    }
		}
		
	    } catch (Exception e) {
		sAudioBuiltIn = false;
	    }
	} else {
	    sAudioBuiltIn = false;
	}

	// The bank stream opened above is read only here, after every check has passed. If loading
	// fails at this stage audio is turned off again.
	if (sAudioBuiltIn) {
	    try {
		System.err.println("JAVASOUND: getting synth and...");
		sSynthesizer = MidiSystem.getSynthesizer();
		sSynthesizer.open();
		System.err.println("JAVASOUND: synth " + sSynthesizer);
		System.err.println("JAVASOUND: getting danger bank and...");
		sDangerBank = MidiSystem.getSoundbank(bankStream);
		System.err.println("JAVASOUND: Danger bank is: " + sDangerBank);

		if (sSynthesizer.loadAllInstruments(sDangerBank)) {
		    System.err.println("JAVASOUND: bank setup ok");
		} else {
		    System.err.println("JAVASOUND: bank failed");
		    sAudioBuiltIn = false;    
		}
	    } catch (Exception e) {
		System.err.println("JAVASOUND: Creating synth or bank setup failed.");
		sAudioBuiltIn = false;
	    }
	}

	if (sAudioBuiltIn)
	    System.err.println("AUDIO:SIM AUDIO OK");
	else
	    System.err.println("AUDIO:SIM AUDIO FAILED");

    }

    public boolean isActive()
    {
        return sAudioBuiltIn;
    }

    public boolean isBuiltIn()
    {
        return sAudioBuiltIn;
    }

    /**
     * Returns 44100 while audio is built in and 0 otherwise.
     */
    public int getMixerRate()
    {
        if (sAudioBuiltIn) return 44100;
        else return 0; 
    }

    public void setDebugLevel(int value)
    {
    }

    public int getDebugLevel()
    {
        int rv = 0;

        final String sValue = System.getProperty(sAudioDebugLevelName, "0");

        rv = Integer.parseInt(sValue);

        return rv;
    }

    private final int getSimAudioEnableLevel()
    {
        String sValue = System.getProperty(sEnableSimAudioFlag, "0");

	return Integer.parseInt(sValue);
    }

    public void vibrate(int ms)
    {
	SimHardwareImpl.tellPuppetToVibrate(ms);
    }

    public int getTime()
    {
	if (sAudioBuiltIn) {
	    // The long microsecond position is narrowed to int, so values above 2,147,483,647 (about
	    // 35.8 minutes) wrap around.
	    return (int)sSynthesizer.getMicrosecondPosition();
	} else {
	    return 0;
	}
    }

    // VOLUME
    // This is just a placeholder scheme.
    private int[] sVolumes;


    /**
     * A classId outside 0 to 9 throws inside the try and is ignored, so the stored volumes stay
     * unchanged. getVolume does not catch the same error.
     */
    void setVolume(int volume, int classId)
    {
	try {
	    sVolumes[classId] = volume;
	} catch (Throwable t) {
	    // ignore unknown volume classes
	}
    }

    int getVolume(int classId)
    {
	return sVolumes[classId];
    }

    /**
     * Reports 8 once initialize has run.
     */
    int getCodecInstalledCount()
    {
	return sMimes.length;
    }

    String getCodecMimeTypeFromIndex(int index)
    {
	if (index < sMimes.length) return sMimes[index].mMime;
	else throw new IndexOutOfBoundsException();
    }


    int isCodecSupported(byte[] head)
    {
	// pack the first four bytes, little-endian, into an int

	int mediaHeader;
	int retval = 0;

	// A null header or one shorter than four bytes returns codec 0.
	if (head == null || head.length < 4) return retval;

	mediaHeader = head[0] + (head[1] << 8) + (head[2] << 16) + (head[3] << 24);

	// The first entry with matching magic wins, so each pair of MIME types that shares a header
	// resolves to the same codec number.
	for (int i = 0; i < sMimes.length; i++) {
	    if (sMimes[i].mMagic == mediaHeader) {
		retval = sMimes[i].mType;
		break;
	    }
	}
	return retval;
    }

    /**
     * Returns the first MIME type listed for the codec, for example codec 1 gives "audio/midi"
     * rather than "audio/x-midi", or null if no entry matches.
     */
    String getCodecMimeType(int codec)
    {
	String retval = null;
	for (int i = 0; i < sMimes.length; i++) {
	    if (sMimes[i].mType == codec) {
		retval = sMimes[i].mMime;
		break;
	    }
	}
	return retval;
    }

    int[] getCodecSoundProperties(byte head[])
    {
	return null;
    }

    public void playDTMFTone(char c, int b, int d, int e)
    {
	if (AudioManager.getDebugLevel() > 1) {
	    System.err.println("AUDIO:SimAudioManager.playDTMFTone not implemented");
	}
    }

    public void playDTMFToneString(String name, int a, int b, int c)
    {
	if (AudioManager.getDebugLevel() > 1) {
	    System.err.println("AUDIO:SimAudioManager.playDTMFToneString not implemented");
	}
    }


    public Recorder createRecorder() throws AudioException
    {
	throw new AudioException("AUDIO:Recorder not supported in simulator");
    }

    public Sequence createSequence(boolean play, int codec) throws AudioException
    {
	// Sequences need enable level 1 or more, while createSound below needs level 2 or more.
	if (sAudioBuiltIn && getSimAudioEnableLevel()> 0) {
	    return new SimSequence(play, codec, this);
	} else {
	    throw new AudioException();
	}
    }

    public Sound createSound(boolean play, int codec) throws AudioException
    {
	if (sAudioBuiltIn && getSimAudioEnableLevel()> 1) {
	    return new SimSound(play, codec, this);
	} else {
	    throw new AudioException();
	}
    }

    public Stream createStream(boolean play, int codec) throws AudioException
    {
	throw new AudioException();
    }

    public void testTone(boolean b)
    {
	if (AudioManager.getDebugLevel() > 1) {
	    System.err.println("AUDIO:SimAudioManager.testTone not implemented");
	}
    }

    public void testToneFrequency(int integer)
    {
	if (AudioManager.getDebugLevel() > 1) {
	    System.err.println("AUDIO:SimAudioManager.testToneFrequency not implemented");
	}
    }

    // translation functions
    // unimplemented

    public boolean canTranslate(int a, int b)
    {
	if (AudioManager.getDebugLevel() > 1) {
	    System.err.println("AUDIO:SimAudioManager.canTranslate not implemented");
	}
	return false;
    }

    public boolean canTranslate(int a, int b, int c)
    {	
	if (AudioManager.getDebugLevel() > 1) {
	    System.err.println("AUDIO:SimAudioManager.canTranslate not implemented");
	}
	return false;
    }

    public int translateStart(int a, byte[] b, int c, int d)
    {	return 0;
    }

    public int translateStop()
    {	return 0;
    }

    public int translateProgress()
    {
	return 0;
    }

    public byte[] translateResult()
    {
	return null;
    }

    // unimplemented

    String metaTagDecode(String a)
    {   	return null;
    }

    // unimplemented

    public boolean startFrameSnapshot()
    {	return false;
    }

    public int getFrameSnapshot(short[] a, short[] b)
    {	return 0;
    }

    public void stopFrameSnapshot()
    {
    }

    boolean addVolumeClass(int a)
    {	return false;
    }

    boolean removeVolumeClass(int c)
    {	return false;
    }

    boolean isMediaStreamPlaying(int d)
    {	return false;
    }

    // unimplemented
    public int getCurrentAudioRoute()
    {   return 0; 
    }
    
    /**
     * Ten volume classes, numbered 0 to 9, all starting at 0.
     */
    private final void initVolumes()
    {
	sVolumes = new int[10];
    }

    /**
     * Only the volumes are set up here; the MIME table and the synthesizer wait for initialize.
     */
    public SimAudioManagerImpl()
    {
	initVolumes();
    }


}
