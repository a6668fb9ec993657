// Stand-in for the host platform, written for this project.
package kd.bos.logging;

import java.util.logging.Logger;

/**
 * Gives loggers writing to java.util.logging.
 */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (format, args) -> logger.fine(() -> String.format(format.replace("{}", "%s"), args));
    }
}
