// Stand-in for the host platform, written for this project.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

/**
 * Calls the implementations of an extension point, found with java.util.ServiceLoader.
 */
public class PluginProxy<T> {
    private final List<T> plugins = new ArrayList<>();

    public static <T> PluginProxy<T> create(Class<T> type, String pointName) {
        PluginProxy<T> proxy = new PluginProxy<>();
        ServiceLoader.load(type).forEach(proxy.plugins::add);
        return proxy;
    }

    /** The result of the first implementation, or null when none is registered. */
    public <R> R callReplace(Function<T, R> call) {
        return plugins.isEmpty() ? null : call.apply(plugins.get(0));
    }
}
