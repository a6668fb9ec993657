/*
 * Carries the description and the entered values of one dimension field as a mutable holder with
 * no validation. Every field has a getter and a setter, and toString prints all eleven fields in
 * declaration order.
 */
package kd.tmc.ifp.common.bean;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.tmc.ifp.common.enums.FieldTypeEnum;

/**
 * 维度字段录入描述：计划编制把它以 JSON 交给录入对话框（ifp_textinput），对话框填好值后以 JSON 返回
 */
public class FieldBuildBean {
    private String dimProp;
    private FieldTypeEnum fieldTypeEnum;
    private String fieldProp;
    private String basedataType;
    private LocaleString fiedlPropTitle;
    /**
     * The setter stores the caller's map itself, not a copy, so later changes to that map show
     * through this bean.
     */
    private Map<String, String> items;
    /**
     * The field is boxed, so the getter returns a Boolean, but the setter takes a primitive and so
     * can never make it null.
     */
    private Boolean mulSelect = false;
    private boolean querydata;
    /**
     * Three string slots hold the value as last entered, as shown and as saved; the bean does not
     * keep them in step.
     */
    private String editFieldVal;
    private String fieldVal;
    private String fieldValSave;

    /** 维度列，如 dim_3 */
    public String getDimProp() {
        return dimProp;
    }

    public void setDimProp(String dimProp) {
        this.dimProp = dimProp;
    }

    public FieldTypeEnum getFieldTypeEnum() {
        return fieldTypeEnum;
    }

    public void setFieldTypeEnum(FieldTypeEnum fieldTypeEnum) {
        this.fieldTypeEnum = fieldTypeEnum;
    }

    /** 业务实体上的字段 */
    public String getFieldProp() {
        return fieldProp;
    }

    public void setFieldProp(String fieldProp) {
        this.fieldProp = fieldProp;
    }

    /** 基础资料类型（实体编码） */
    public String getBasedataType() {
        return basedataType;
    }

    public void setBasedataType(String basedataType) {
        this.basedataType = basedataType;
    }

    /** 录入框标题 */
    public LocaleString getFiedlPropTitle() {
        return fiedlPropTitle;
    }

    public void setFiedlPropTitle(LocaleString fiedlPropTitle) {
        this.fiedlPropTitle = fiedlPropTitle;
    }

    /** 下拉项：值 → 名称 */
    public Map<String, String> getItems() {
        return items;
    }

    public void setItems(Map<String, String> items) {
        this.items = items;
    }

    /** 是否多选，默认 false */
    public Boolean getMulSelect() {
        return mulSelect;
    }

    public void setMulSelect(boolean mulSelect) {
        this.mulSelect = mulSelect;
    }

    public boolean getQuerydata() {
        return querydata;
    }

    public void setQuerydata(boolean querydata) {
        this.querydata = querydata;
    }

    /** 当前已录入的值 */
    public String getEditFieldVal() {
        return editFieldVal;
    }

    public void setEditFieldVal(String editFieldVal) {
        this.editFieldVal = editFieldVal;
    }

    /** 显示值 */
    public String getFieldVal() {
        return fieldVal;
    }

    public void setFieldVal(String fieldVal) {
        this.fieldVal = fieldVal;
    }

    /** 保存值 */
    public String getFieldValSave() {
        return fieldValSave;
    }

    public void setFieldValSave(String fieldValSave) {
        this.fieldValSave = fieldValSave;
    }

    /**
     * String concatenation turns any unset field into the text null, so a fresh bean prints
     * mulSelect=false, querydata=false and null for the other nine.
     */
    @Override
    public String toString() {
        return "FieldBuildBean{dimProp=" + dimProp + ", fieldTypeEnum=" + fieldTypeEnum + ", fieldProp=" + fieldProp
                + ", basedataType=" + basedataType + ", fiedlPropTitle=" + fiedlPropTitle + ", items=" + items
                + ", mulSelect=" + mulSelect + ", querydata=" + querydata + ", editFieldVal=" + editFieldVal
                + ", fieldVal=" + fieldVal + ", fieldValSave=" + fieldValSave + "}";
    }
}
