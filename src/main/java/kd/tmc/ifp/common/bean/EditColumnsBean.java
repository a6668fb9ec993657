/*
 * Holds one dimension column's settings: the column key, its display name and two flags. Each is
 * read and written through a plain getter and setter with no checks.
 */
package kd.tmc.ifp.common.bean;

/**
 * 编辑列设置：一个维度列的显示名、必录和隐藏
 */
public class EditColumnsBean {
    private String editdim;
    private String viewname;
    /**
     * Both flags default to false, so a new bean describes a visible, optional column.
     */
    private boolean mustinput;
    private boolean unvisible;

    public String getEditdim() {
        return editdim;
    }

    public void setEditdim(String editdim) {
        this.editdim = editdim;
    }

    public String getViewname() {
        return viewname;
    }

    public void setViewname(String viewname) {
        this.viewname = viewname;
    }

    public boolean getMustinput() {
        return mustinput;
    }

    public void setMustinput(boolean mustinput) {
        this.mustinput = mustinput;
    }

    public boolean getUnvisible() {
        return unvisible;
    }

    public void setUnvisible(boolean unvisible) {
        this.unvisible = unvisible;
    }
}
