package model;

/**
 * Options of startRecord: the limit in seconds, whether to record without the popup, and the
 * source ("voice" for voice communication, else the microphone).
 */
public class RecordOptions {
    public int maxDuration;
    public boolean hiddenUI;
    public String source;
}
