package danger.audio;

/**
 * Records from the microphone; no engine here makes one (createRecorder always throws).
 */
public abstract class Recorder
{
}
