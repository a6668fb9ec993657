// Stand-in for the host platform, written for this project.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

/**
 * The variables an operation carries to the server.
 */
public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
