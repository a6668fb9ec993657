// Stand-in for the host platform, written for this project.
package kd.bos.form.operate;

/**
 * An operation being run on a form, with its option.
 */
public class FormOperate {
    private final String operateKey;
    private final OperateOption option = new OperateOption();

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
