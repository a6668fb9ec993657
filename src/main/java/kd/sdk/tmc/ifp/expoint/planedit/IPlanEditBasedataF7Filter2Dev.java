package kd.sdk.tmc.ifp.expoint.planedit;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

/**
 * 扩展点：计划编制维度的基础资料 F7 追加过滤。本模块不带实现，由宿主的 PluginProxy 提供。
 */
public interface IPlanEditBasedataF7Filter2Dev {

    /**
     * @param model         计划编制的数据模型
     * @param fieldProp     维度列，如 dim_3
     * @param basedataType  基础资料类型（实体编码）
     * @return 追加的过滤条件，计划编制只用第一个；null 或空表示不追加
     */
    List<QFilter> getExtBasedataQFilter(IDataModel model, String fieldProp, String basedataType);
}
