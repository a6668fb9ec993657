// Stand-in for the host platform, written for this project.
package kd.bos.form.control;

/**
 * A label showing a text.
 */
public class Label extends Control {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
