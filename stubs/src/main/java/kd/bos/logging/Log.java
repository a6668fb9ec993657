// Stand-in for the host platform, written for this project.
package kd.bos.logging;

/**
 * A logger.
 */
public interface Log {
    void info(String format, Object... args);
}
