package ads;

/**
 * Posted when a launch ad's video has played to its end; the splash screen then goes on.
 */
public class VideoAdEndEvent {
}
