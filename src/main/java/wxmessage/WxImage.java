package wxmessage;

/**
 * Handed to plugins outside this project; it carries nothing here.
 */
public class WxImage {
}
