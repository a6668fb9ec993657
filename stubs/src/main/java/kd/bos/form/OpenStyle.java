// Stand-in for the host platform, written for this project.
package kd.bos.form;

/**
 * How a shown form opens.
 */
public class OpenStyle {
    private ShowType showType;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
