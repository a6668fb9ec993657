// Stand-in for the host platform, written for this project.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * A form as its plugins see it: its parameter, model, controls and what it shows the user.
 */
public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IFormView getParentView();

    <T extends Control> T getControl(String key);

    PageCache getPageCache();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void showTipNotification(String message);

    void showTipNotification(String message, int millis);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showForm(FormShowParameter parameter);

    Object invokeOperation(String operateKey);

    void returnDataToParent(Object data);

    void close();
}
