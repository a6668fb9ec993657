// Stand-in for the host platform, written for this project.
package kd.bos.dataentity.utils;

import java.util.Objects;

/**
 * Text helpers.
 */
public class StringUtils {
    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
