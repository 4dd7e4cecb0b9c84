/*
 * Plays a MIDI or RMF byte array through a Java Sound Sequencer that the constructor opens, and
 * reaches individual channels through that sequencer's MidiChannel array, so the sequencer must
 * also be a Synthesizer. A load method parses the bytes into the sequencer. start then begins
 * playback, registers meta and controller listeners and reapplies the reverb and volume settings,
 * while stop removes the listeners again. destroy stops playback and closes the sequencer. Most
 * methods synchronize on one per-instance lock, and internal calls such as pause into stop
 * re-enter it. Channel messages arrive either through the per-message methods or through
 * parseMidiData, which splits a status byte into message type and channel.
 */
package danger.audio;

import danger.app.Event;
import danger.system.Hardware;

import java.io.ByteArrayInputStream;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;

public class SimSequence extends Sequence
{
        /**
         * Class-wide counter, guarded by the class monitor in the constructor, from which each
         * instance draws the next runtime ID, starting at 1.
         */
        static int                                              sRuntimeID = 0;
        private int                                                     mRuntimeID;
        /**
         * Per-instance monitor guarding the sequencer, channels and all mutable fields; it is
         * created in initLock before the constructor synchronizes on it.
         */
        private Object                                          mLock;
        private MetaFeedback                            mMetaListener;
        private ControlFeedback                         mControlListener;
        private Synthesizer                                     mSynth;
        private Sequencer                                       mSequencer;
        /**
         * Channels taken from the sequencer cast to Synthesizer; the private helpers skip their
         * work while this is null, but the per-channel methods index it directly.
         */
        private MidiChannel[]                           mChannels;
        private boolean                                         mAutoDelete;
        private byte[]                                          mData;
        /**
         * 0 when nothing is loaded or after destroy, 1 after a successful MIDI load, 2 after a
         * successful RMF load.
         */
        private int                                                     mType;
        private boolean                                         mLoaded;
        private int                                                     mCreationType;
        /**
         * Tempo as a percentage, where 100 means normal speed; it is divided by 100 before it
         * reaches the sequencer.
         */
        private int                                                     mTempoFactor;
        /**
         * Requested volume in percent, default 100, which pSetVolume scales again by the class
         * volume each time it is applied.
         */
        private int                                                     mVolume;
        private int                                                     mLoopCount;
        private boolean                                         mLoopEnabled;
        private int                                                     mTranspose;
        private boolean                                         mPaused;
        private int                                                     mPriority;
        private int                                                     mRoute;
        /**
         * Key passed to AudioManager.getVolume, so a change here only takes effect the next time
         * pSetVolume runs, from setVolume or start.
         */
        private int                                                     mVolumeClass;

        
        /**
         * Controller numbers whose events the sequencer forwards to mControlListener while
         * playing; 7 is MIDI channel volume, the same controller pSetVolume writes.
         */
        static int[] sControllers = { 7, 20, 21, 22, 23, 24 };

        /**
         * Returns every channel's controllers to their defaults; the constructor calls it once the
         * channels are known, before reverb is turned off.
         */
        private final void pReset()
        {
                if( mChannels != null )
                {
                       for( int i = 0; i < mChannels.length; ++i )
                               mChannels[i].resetAllControllers();
                }
       }

        private final void pSetVolume( int vol )
        {
                // Integer arithmetic scales the request by the class volume: with class volume 80
                // and vol 50, 80 * 50 / 100 gives 40.
                vol = AudioManager.getVolume( mVolumeClass ) * vol / 100;
                
                if( mChannels != null )
                {
                        // Maps the 0 to 100 result onto MIDI's 0 to 127 controller range, so 40
                        // becomes 40 * 127 / 100 = 50.8, truncated to 50; a result of 100 gives
                        // 127.
                        int newVol = (int)( vol * 127.0f / 100.0f );
                        
                       for( int i = 0; i < mChannels.length; ++i )
                       {
                                mChannels[i].controlChange( 7, newVol );
                        }
                }
       }

        /**
         * Zeroes controller 90 on channel 0 only, and controller 91, the MIDI reverb send, on
         * every channel; start repeats this after each start.
         */
        private final void pReverbOff()
        {
                if( mChannels != null )
                {
                        mChannels[0].controlChange( 90, 0 );
                        for( int i = 0; i < mChannels.length; ++i )
                                mChannels[i].controlChange( 91, 0 );
                        
                }
        }
        
        public void destroy()
        {
                // stop runs first, outside the lock here, so the listeners are removed and the
                // vibrator and LEDs are switched off before the sequencer is closed.
                stop();
                synchronized( mLock )
                {
                        // The sequencer belongs to this instance because the constructor opened
                        // it, so closing it here releases it; later calls reach a closed
                        // sequencer.
                        mSequencer.close();
                        mData = null;
                        mType = 0;
                        mLoaded = false;
                }
        }   
        
        public int    getUniqueID()
        {
                synchronized( mLock )
                {
                        return( mRuntimeID );
                }
        }
        
        public String getTitle()
        {
                synchronized( mLock )
                {
                        return( null );
                }
        }
        
        public byte[] getData()
        {
                synchronized( mLock )
                {
                        return( mData );
                }
        }

        public int    getType()
        {
                synchronized( mLock ){
                        return( mType );
                }
        }
        
        /**
         * Chooses the loader from the first four bytes, which are compared with the MIDI and RMF
         * file signatures, so the array must hold at least four bytes; any other signature returns
         * false without touching state.
         */
        public boolean loadFromData( byte[]   theData )
        {
                if( theData[0] == 0x4d && theData[1] == 0x54 && theData[2] == 0x68 && theData[3] == 0x64 )      // Midi
                        return( loadFromMidi( theData ) );
                if( theData[0] == 0x49 && theData[1] == 0x52 && theData[2] == 0x45 && theData[3] == 0x5a )      // RMF
                        return( loadFromRmf( theData ) );

                return( false );
        }
                
        
        public boolean loadFromMidi( byte[]   theData )
        {
                boolean                                 result;
                
                result = true;
                
                synchronized( mLock ){
                        // mData is kept even if parsing below fails, while mLoaded and mType keep
                        // their previous values in that case.
                        mData = theData;
                        
                        try
                        {
                                javax.sound.midi.Sequence       seq;
                                ByteArrayInputStream            in;
        
                                in = new ByteArrayInputStream( theData );
                                // Parses the whole file into an in-memory Sequence before it is
                                // handed to the sequencer, so it can be edited first.
                                seq = MidiSystem.getSequence( in );
                                
                                // add an end-of-track event shortly before the end so the sequence is reported done on time
                                long ticks = seq.getTickLength();
                                // A one-byte payload is given to the meta message together with
                                // type 0x2F, the MIDI end-of-track meta type.
                                byte arr[] = new byte[1];
                                MetaMessage meta = new MetaMessage();
                                meta.setMessage( 0x2f, arr, 1 );
                                // The marker sits 100 ticks before the reported tick length: for a
                                // 1920-tick sequence it lands at tick 1820.
                                MidiEvent event = new MidiEvent( meta, ticks - 100 );
                                // The marker goes into a track of its own, so the tracks parsed
                                // from the file are not modified.
                                Track track = seq.createTrack();
                                track.add( event );
        
                                
                                mSequencer.setSequence( seq );
                                
                                mLoaded = true;
                                mType = 1;
                        }
                        
                        catch( Exception e )
                        {
                                System.err.println( "loadFromMidi threw exception");
                                result = false;
                        }
                }

                return( result );
        }
        
        public boolean loadFromRmf( byte[]    theData )
        {
                boolean                         result;
                
                result = true;
                
                synchronized( mLock ){
                        mData = theData;
                        
                        try
                        {
                                ByteArrayInputStream in = new ByteArrayInputStream( theData );
                                // The sequencer reads and parses the stream itself, so unlike the
                                // MIDI path no end-of-track marker is added.
                                mSequencer.setSequence( in );                                           
                                
                                mLoaded = true;
                                mType = 2;
                        }
                        
                        catch( Exception e )
                        {
                                System.err.println( "loadFromRmf threw exception");
                                result = false;
                        }
                }

                return( result );

        }
        
        public void    setBuzzFlashEnable( boolean bright, boolean color )
        {
        }

        public void    setBuzzFlash( boolean bright, boolean color )
        {
        }


        public void start()
        {
                synchronized( mLock )
                {
                        try
                        {
                                // Playback starts before the listeners are registered, and reverb
                                // and volume are then reapplied to the channels on every start,
                                // including the one that resume makes.
                                mSequencer.start();                     // get rolling
                                // addMetaEventListener reports false when the sequencer cannot
                                // accept the listener; playback continues anyway and only a
                                // message is printed.
                                if( mSequencer.addMetaEventListener( mMetaListener ) == false )
                                        System.err.println( "JAVASOUND: Failed to add MetaListener" );
                                mSequencer.addControllerEventListener( mControlListener, sControllers );

                                pReverbOff();
                                pSetVolume( mVolume );
                        }
                        catch( Exception e )
                        {
                        }
        
                        mPaused = false;
                }
        }
        
        public void stop()
        {
                synchronized( mLock )
                {
                        // Vibration and LEDs are switched off on every stop, including the one
                        // that pause and destroy make.
                        AudioManager.vibrate( 0 );              // turn off the vibrator.
                        Hardware.setLEDHSV( 0, 0, 0 );          // turn off buzz-flash leds.

                        try
                        {
                                // Both listeners are removed before the sequencer stops; a start
                                // that follows registers them again.
                                mSequencer.removeMetaEventListener( mMetaListener );
                                mSequencer.removeControllerEventListener( mControlListener, sControllers );
                                mSequencer.stop();
                        }
                        catch( Exception e )
                        {
                        }
                        
                        mPaused = false;
                }
        }
        
        public void setDoneCallbackEvent( Event theEvent ){}

        public void setDoneCallbackEvent( Event theEvent,
                                                                          boolean enableFlag ){}
        void doDoneCallbackEvent(){}

        public void setStoppedCallbackEvent( Event theEvent ){}

        public void setStoppedCallbackEvent( Event theEvent,
                                                                          boolean enableFlag ){}

        void doStoppedCallbackEvent(){}
        public void fadeFromToInTime(   int num,
                                                                int num2,
                                                                int num3 ){}
     
        public boolean isLoaded()
        {
                synchronized( mLock )
                {
                        return( mLoaded );
                }
        }
        
        public boolean isDone()
        {
                synchronized( mLock )
                {
                        // The non-short-circuit OR checks both sources: the sequence counts as
                        // done when the meta listener says so or when the sequencer is not
                        // running, which is also true before start and while paused.
                        return( mMetaListener.isDone() | !mSequencer.isRunning() );
                }
        }
        
        /**
         * The exact inverse of isDone, so it shares the same rules, including false while paused.
         */
        public boolean areMidiEventsPending()
        {
                return( !isDone() );
        }
        
        public void setMasterTempo( int tempo )
        {
                synchronized( mLock )
                {
                        mTempoFactor = tempo;
                        // The percentage becomes a multiplier for the sequencer: 150 gives 1.5 and
                        // 50 gives 0.5.
                        float newTempo = ((float)mTempoFactor)/(float)100;
                        mSequencer.setTempoFactor( newTempo );
                }
        }
        
        public int    getMasterTempo()
        {
                synchronized( mLock )
                {
                        return( mTempoFactor );
                }
        }
        
        /**
         * track is a zero-based track index in the loaded sequence.
         */
        public void    muteTrack( final byte track )
        {
                synchronized( mLock )
                {
                        mSequencer.setTrackMute( track, true );
                }
        }
        
        public void    unmuteTrack( final byte track )
        {
                synchronized( mLock )
                {
                        mSequencer.setTrackMute( track, false );
                }
        }

        /**
         * Fills one entry per array slot, so the caller picks how many tracks are queried by the
         * array's length.
         */
        public void getTrackMuteStatus( boolean[] mutes )
        {
                synchronized( mLock )
                {
                        for( int i = 0; i < mutes.length; ++i )
                                mutes[i] = mSequencer.getTrackMute( i );
                }
        }
        
        public void soloTrack( final byte track )
        {
                synchronized( mLock )
                {
        mSequencer.setTrackSolo( track, true );
                }
        }
        
        public void unSoloTrack( final byte track )
        {
                synchronized( mLock )
                {
        mSequencer.setTrackSolo( track, false );
                }
        }

        public void getSoloTrackStatus( boolean[] solos )
        {
                synchronized( mLock )
                {
                        for( int i = 0; i < solos.length; ++i )
                                solos[i] = mSequencer.getTrackSolo( i );
                }
        }
        
        public int    getMillisecondLength()
        {
                synchronized( mLock )
                {
                        // Integer division truncates: 2,345,999 microseconds reports 2345
                        // milliseconds.
                        return( (int)( mSequencer.getMicrosecondLength() / 1000 ) );
                }
        }
        
        public void setMillisecondPosition( final int pos )
        {
                synchronized( mLock )
                {
                        // Multiplying by a long literal keeps large positions exact; 3,000,000 ms
                        // would overflow int arithmetic but gives 3,000,000,000 microseconds here.
                        mSequencer.setMicrosecondPosition( pos * 1000L );
                }
        }
        
        public int    getMillisecondPosition()
        {
                synchronized( mLock )
                {
                        return( (int)( mSequencer.getMicrosecondPosition() / 1000 ) );
                }
        }
        
        /**
         * The lock is re-entered inside stop, which is possible because Java monitors are
         * reentrant.
         */
        public void    pause()
        {
                synchronized( mLock )
                {
                        if( !mPaused )
                        {
                                // stop clears mPaused, so the flag is set only after it returns;
                                // reversing the two lines would leave the sequence unpaused.
                                stop();
                                mPaused = true;
                        }
                }
        }
        
        /**
         * Calls start, which begins from the sequencer's current position, so playback continues
         * where pause stopped it and start reapplies the listeners, reverb and volume.
         */
        public void    resume()
        {
                synchronized( mLock )
                {
                        if( mPaused )
                        {
                                start();
                                mPaused = false;
                        }
                }
        }
        
        public boolean isPaused()
        {
                synchronized( mLock )
                {
                        return( mPaused );
                }
        }
        
        /**
         * Unlike most setters this one and the volume class accessors do not take the lock.
         */
        public void setRouteBus( int route )
        {
                mRoute = route;
        }
        
        public void setVolumeClass( int volumeClass )
        {
                mVolumeClass = volumeClass;
        }

        public int getVolumeClass()
        {
                return( mVolumeClass );
        }
        
        public void    setMute( boolean mute )
        {
        }
        
        /**
         * The new value is applied at once when channels exist and is kept for the next start as
         * well.
         */
        public void    setVolume( int newVolume )
        {
                synchronized( mLock )
                {
                        mVolume = newVolume;
                        pSetVolume( mVolume );  
                }
        }
        
        public int getVolume()
        {
                synchronized( mLock )
                {
                        return( mVolume );
                }
        }
        
        public void setPriority( int priority )
        {
                synchronized( mLock )
                {
                        mPriority = priority;
                }
        }
        
        public int  getPriority()
        {
                synchronized( mLock )
                {
                        return( mPriority );
                }
        }
        
        public void  setLoops( int loops )
        {
                synchronized( mLock )
                {
                        // setLoops and setLoopCount write the same field, and getLoops and
                        // getLoopCount read it.
                        mLoopCount = loops;
                }
        }
        
        public int    getLoops()
        {
                synchronized( mLock )
                {
                        return( mLoopCount );
                }
        }
     
        public void setLoopingEnabled( boolean loops )
        {
                synchronized( mLock )
                {
                        mLoopEnabled = loops;
                }
        }
        
        public boolean isLoopingEnabled()
        {
                synchronized( mLock )
                {
                        return( mLoopEnabled );
                }
        }
        
        public void setLoopCount( int count )
        {
                synchronized( mLock )
                {
        mLoopCount = count;
                }
        }
        
        public int getLoopCount()
        {
                synchronized( mLock )
                {
        return( mLoopCount );
                }
        }
        
        public int getTranspose()
        {
                synchronized( mLock )
                {
                        return( mTranspose );
                }
        }

        public void setTranspose( int amount )
        {
                synchronized( mLock )
                {
                        mTranspose = amount;
                }
        }
        
        public void allowChannelTranspose( byte channelNum,
                                                      boolean allow ){}
        
        public boolean doesChannelAllowTranspose( byte channelNum )
        {
                return( false );
        }
        
        /**
         * channel indexes mChannels directly and must be below the synthesizer's channel count.
         */
        public void muteChannel( final byte channel )
        {
                synchronized( mLock )
                {
                        mChannels[channel].setMute( true );
                }
        }
        
        public void unmuteChannel( final byte channel )
        {
                synchronized( mLock )
                {
                        mChannels[channel].setMute( false );
                }
        }

        /**
         * The array length sets how many channels are read and must not exceed the number of
         * channels.
         */
        public void getChannelMuteStatus( boolean[] mutes )
        {
                synchronized( mLock )
                {
                        for( int chan = 0; chan < mutes.length; ++chan )
                                mutes[chan] = mChannels[chan].getMute();
                }
        }
        
        public void soloChannel( final byte channel )
        {
                synchronized( mLock )
                {
                        mChannels[channel].setSolo( true );
                }
        }
        
        public void unSoloChannel( final byte channel )
        {
                synchronized( mLock )
                {
                        mChannels[channel].setSolo( false );
                }
        }
        
        public void getChannelSoloStatus( boolean[] solos )
        {
                synchronized( mLock )
                {
                        for( int chan = 0; chan < solos.length; ++chan ) {
                                solos[chan] = mChannels[chan].getSolo();
                        }
                }
        }
        
        // ***************************************
        // ***************************************
        // ***** Simulator special support
        // ***************************************
        // ***************************************
        public boolean loadInstrument( int num )
        {
                return( true );
        }

        public boolean unloadInstrument( int num )
        {
                return( false );
        }

        public boolean isInstrumentLoaded( int num )
        {
                return( true );
        }
        
        public boolean loadInstrument( byte startBank,
                                       byte endBank,
                                       byte program )
        {
                return( true );
        }
        
        public boolean unloadInstrument( byte startBank,
                                         byte endBank,
                                         byte program )
        {
                return( false );
        }
        
        public boolean isInstrumentLoaded( byte startBank,
                                           byte endBank,
                                           byte program )
        {
                return( true );
        }
        
        public int translateBankProgramToInstrument( byte port,
                                                                byte program,
                                                                byte channel,
                                                                byte bank )
        {
                // Starts from the bare program number, which is returned unchanged when the port
                // is out of range below.
                int             patch = program;

                // the drum channel (9) uses the odd ports and keeps its bank,
                // the other channels use the even ports and ignore the bank
                int portAdjust = channel == 9 ? 1 + (port * 2) : port * 2;
                int bankAdjust = channel == 9 ? bank : 0;
                
                // Only adjusted ports 0 to 5 produce an offset. Channel 9 on port 1 with bank 2
                // and program 5 gives port 3, so 3 * 128 + 5 + 2 = 391. Channel 0 on port 2 with
                // program 10 gives 4 * 128 + 10 = 522. Port 3 on a non-drum channel gives 6, so
                // the program comes back as it was.
                if( portAdjust < 6 )
                        patch = portAdjust * 128 + patch + bankAdjust;

                return( patch );
        }
        
        public byte getControlValue( final byte channel,
                                     final byte controllerType )
        {
                synchronized( mLock )
                {
                        // The controller value, 0 to 127, fits a byte without sign loss.
                        return( (byte)mChannels[channel].getController( controllerType ) );
                }
        }
        
        // returns the value of controller 0 (bank select)
        public byte getBank( final byte channel )
        {
                synchronized( mLock ){
                        // Calls getControlValue while already holding the lock, which re-enters
                        // it.
                        return( getControlValue( channel, (byte)0 ) );
                }
        }
        
        public byte getProgram( final byte channel )
        {
                synchronized( mLock )
                {
                        return( (byte)mChannels[channel].getProgram() );
                }
        }
        
        public byte getPitchBendLSB( final byte channel )
        {
                synchronized( mLock )
                {
                        return( 0 );
                }
        }
        
        public byte getPitchBendMSB( final byte channel )
        {
                synchronized( mLock )
                {
                        return( 0 );
                }
        }
        
        public void parseMidiData( final byte status,
                                   final byte data1,
                                   final byte data2,
                                   final byte data3,
                                   final int offset )
        {
                synchronized( mLock )
                {
                        // The low four bits of the status byte select the channel: status 0x93
                        // gives channel 3.
                        byte        channel = (byte)(status & (byte)0x0f);
                        
                        // Both the status byte and the masked constant are sign-extended to int,
                        // so 0x93 & 0xF0 yields the same negative value as the (byte)0x90 case
                        // label and the match works. Status types without a case, such as 0xA0 or
                        // 0xD0, are ignored, and data3 is read by no case.
                        switch( status & (byte)0xf0 )
                        {
                                case (byte)0x80:
                                        noteOff( channel,
                                                 data1,
                                                 data2,
                                                 offset );
                                        break;
                                case (byte)0x90:
                                        noteOn( channel,
                                                data1,
                                                data2,
                                                offset );
                                        break;
                                case (byte)0xB0:
                                        
                                        controlChange( channel,
                                                       data1,
                                                       data2,
                                                       offset );
                                        break;
                                case (byte)0xC0:
                                        
                                        // Program change carries a single data byte, so data2 is
                                        // not passed on.
                                        programChange( channel,
                                                       data1,
                                                       offset );
                                        break;
                                case (byte)0xE0:
                                        
                                        pitchBend( channel,
                                                   data1,
                                                   data2,
                                                   offset );
                                        break;
                        }
                }
        }
        
        public void noteOff( final byte channel,
                     final byte note,
                                     final byte velocity,
                                     final int offset )
        {
                synchronized( mLock )
                {
        mChannels[channel].noteOff( note, velocity );
                }
        }
        
        /**
         * Sends the same noteOn call as noteOn.
         */
        public void noteOnWithLoad( final byte channel,
                            final byte note,
                            final byte velocity,
                            final int offset )
        {
                synchronized( mLock )
                {
        mChannels[channel].noteOn( note, velocity );
                }
        }
        
        public void noteOn( final byte channel,
                            final byte note,
                            final byte velocity,
                            final int offset )
        {
                synchronized( mLock )
                {
        mChannels[channel].noteOn( note, velocity );
                }
        }
        
        public void controlChange( final byte channel,
                                   final byte controllerType,
                                   final byte value,
                                   final int offset )
        {
                synchronized( mLock )
                {
        mChannels[channel].controlChange( controllerType, value );
                }
        }
        
        public void programBankChange( final byte channel,
                                       final byte program,
                                       final byte bank,
                                       final int offset )
        {
                synchronized( mLock )
                {
                        // Hands the bank to MidiChannel's two-argument programChange, which takes
                        // the bank number before the program.
                        mChannels[channel].programChange(bank, program);
                }
        }

        public void programBankChange( final byte channel,
                                               final byte program,
                                               final byte bankLSB,
                                               final byte bankMSB,
                                               final int offset )
        {
                synchronized( mLock )
                {
                        // The two 7-bit halves form a 14-bit bank number: MSB 1 and LSB 5 give 1
                        // << 7 | 5 = 133.
                        mChannels[ channel ].programChange( bankMSB << 7 | bankLSB, program );
                }
        }
        
        public void programChange( final byte channel,
                                   final byte program,
                                   final int offset )
        {
                synchronized( mLock )
                {
        mChannels[channel].programChange( program );
                }
        }
        
        public void pitchBend( final byte channel,
                               final byte LSB,
                               final byte MSB,
                               final int offset )
        {
                synchronized( mLock )
                {
        // Forms MIDI's 14-bit bend value from two 7-bit bytes; MSB 64 with LSB 0 gives 8192, the
        // center of the 0 to 16383 range.
        mChannels[channel].setPitchBend( MSB * 128 + LSB );
                }
        }
        
        public void allNotesOff(int offset)
        {
                synchronized( mLock )
                {
        // Every channel of the synthesizer is silenced, whatever the sequence uses.
        for( int i=0; i<mChannels.length; i++ )
                {
                        mChannels[i].allNotesOff();
                }
                }
        }
        
        /**
         * Kept apart so mLock exists before the constructor's first synchronized block, which
         * needs it.
         */
        private final void initLock()
        {
                mLock = new Object();
        }

        public SimSequence( boolean   autoDelete,
                            int       creationType,
                            SimAudioManagerImpl mgr ) throws AudioException
        {
                initLock();
                
                synchronized( mLock ){
                        mAutoDelete = autoDelete;
                        mCreationType = creationType;
                        mType = 0;
                      
                        try
                        {
                                // The synthesizer comes from a static field of the manager class
                                // rather than from the manager passed in.
                                mSynth = SimAudioManagerImpl.sSynthesizer;

                                mSequencer = MidiSystem.getSequencer();
                                // Opening here makes this instance the owner of the sequencer;
                                // destroy is the only method that closes it.
                                mSequencer.open();
                                
                                mMetaListener = new MetaFeedback( this );
                                mControlListener = new ControlFeedback( this );

                                mTempoFactor = 100;
                                mVolume = 100;
                                
                                // The class monitor, not mLock, guards the shared counter, so
                                // instances built on different threads still get distinct IDs.
                                synchronized( SimSequence.class ) { mRuntimeID = ++sRuntimeID; }
                                // The cast requires a default sequencer that is also a
                                // Synthesizer; if it is not, the ClassCastException is caught
                                // below.
                                mChannels = ((Synthesizer)mSequencer).getChannels();
                                pReset();
                                pReverbOff();
                        }
                        
                        catch( Exception e )
                        {
                                // Any failure while opening or setting up, including the cast,
                                // becomes an AudioException without the original cause.
                                throw( new AudioException() );
                        }
                }   
        }

}
