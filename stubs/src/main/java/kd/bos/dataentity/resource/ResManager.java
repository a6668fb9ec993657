// Stand-in for the host platform, written for this project.
package kd.bos.dataentity.resource;

/**
 * Language resources; the stand-in has one language, so a text is its own resource.
 */
public class ResManager {
    /** The text, formatted with the arguments when there are any. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
