package danger.audio;

/**
 * Sound data played as it arrives; no engine here makes one (createStream always throws).
 */
public abstract class Stream
{
}
