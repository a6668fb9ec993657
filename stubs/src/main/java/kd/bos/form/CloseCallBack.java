// Stand-in for the host platform, written for this project.
package kd.bos.form;

/**
 * Routes the close of a shown form back to a plugin, with an action id.
 */
public class CloseCallBack {
    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
