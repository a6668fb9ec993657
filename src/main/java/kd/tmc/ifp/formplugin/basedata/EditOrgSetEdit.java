/*
 * Maintains a tree-shaped entry, treeentry, of organizations taken from a chosen org view, along
 * with the header fields orgview, plangather and exratetable. Changing orgview or resetting
 * rebuilds every row from TmcOrgDataHelper's dataset, linking children to parents through
 * generated ids in pid, and then sets the exchange table from the root row's org. Post-back and
 * delete handlers block changes that would clash with ifp_planedit or ifp_plansum bills tied to
 * this record through ifp_planedittpl templates. The page cache key "insertentry" is set in
 * beforeItemClick and consumed in afterAddRow, so that only rows created by insert update their
 * parent's flags.
 */
package kd.tmc.ifp.formplugin.basedata;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifp.common.enums.GatherControlEnum;

/**
 * 
 * Description:编制组织维护
 *
 */
public class EditOrgSetEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {
	
	/**
	 * Sends toolbar item clicks to itemClick/beforeItemClick, the four expand/collapse controls to
	 * click, and F7 opening of eorg and orgview to beforeF7Select.
	 */
	@Override
	public void registerListener(EventObject e) {
		Toolbar treeToolBar = this.getControl("advcontoolbarap");
		treeToolBar.addItemClickListener(this);
		this.addClickListeners("expandall", "expandlabel", "closeall", "closelabel");
		BasedataEdit eorg = this.getControl("eorg");
		eorg.addBeforeF7SelectListener(this);
		BasedataEdit orgView = this.getControl("orgview");
		orgView.addBeforeF7SelectListener(this);
	}
	
	/**
	 * Editing either eorg or eisenable leads to the same check: the posted value comes from the
	 * event, and the other half of the pair is read from the same row in the model.
	 */
	@Override
	public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
		String field = e.getKey();
		switch(field) {
		case "eorg":
			DynamicObject currentOrg = (DynamicObject) e.getValue();
			boolean isEnable = (boolean) this.getModel().getValue("eisenable", e.getRowIndex());
			this.validateWhenDisable(currentOrg, isEnable, e);
			break;
		case "eisenable":
			isEnable = (boolean) e.getValue();
			currentOrg = (DynamicObject) this.getModel().getValue("eorg", e.getRowIndex());
			this.validateWhenDisable(currentOrg, isEnable, e);
			break;
		}
	}
	
	/**
	 * Order matters: the tree is refilled and redrawn before setExchangeTable, because that method
	 * reads eorg on row 0, which is only present after the refill.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String field = e.getProperty().getName();
		switch(field) {
		case "orgview":
			this.fillTreeEntryData();	// 重新填充分录
			//将分录更新
			this.getView().updateView("treeentry");
			this.setExchangeTable();	// 设置汇率表
			break;
		}
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The form starts with the expand controls visible and the collapse controls hidden;
		// expandOrCollapse swaps the two sets.
		this.getView().setVisible(false, "closelabel","closeall");
		
		this.setEntryOrgEnable();		//初始给出可控的分录组织
	}
	
	/**
	 * Queries ifp_planedit bills whose template points at this record and whose company is one of
	 * the entry's orgs. If there are none, every row stays editable. Otherwise the insert and
	 * reset buttons are hidden and eorg is locked on gather rows and on rows whose org has a bill.
	 * Example: rows A (eisgather), B and C, with a bill only for C, leaves only B editable.
	 */
	private void setEntryOrgEnable() {
		DynamicObjectCollection entry = this.getModel().getEntryEntity("treeentry");
		if(EmptyUtil.isEmpty(entry)) {
			return;
		}
		//判断组织是否已经在编制计划中存在
		List<Long> orgIdList = entry.stream().map(r -> r.getLong("eorg.id")).collect(Collectors.toList());
		QFilter qFilter = new QFilter("plantpl.editorgset", "=", this.getModel().getValue("id"));
		qFilter.and(new QFilter("company", "in", orgIdList));
		DynamicObjectCollection editBills = QueryServiceHelper.query("ifp_planedit", "company", new QFilter[] {qFilter});
		if(EmptyUtil.isEmpty(editBills)) {
			return;
		}
		// With bills present, hiding insert and reset stops the tree from being restructured or
		// rebuilt.
		this.getView().setVisible(Boolean.FALSE, new String[] {"advinsertentry"});
		this.getView().setVisible(Boolean.FALSE, new String[] {"advresetorg"});
		Set<Long> companySet = editBills.stream().map(r -> r.getLong("company")).collect(Collectors.toSet());
		for(int i = 0; i < entry.size(); i++) {
			DynamicObject row = entry.get(i);
			if(row.getBoolean("eisgather")) {
				this.getView().setEnable(Boolean.FALSE, i, "eorg");
			} else {
				long orgId = row.getLong("eorg.id");
				if(companySet.contains(orgId)) {
					this.getView().setEnable(Boolean.FALSE, i, "eorg");
				}
			}
		}
		
		//将分录更新
		this.getView().updateView("treeentry");
	}
	
	/**
	 * Once this record is referenced, the three header fields are locked; changing orgview would
	 * otherwise rebuild the whole entry through propertyChanged.
	 */
	@Override
	public void afterLoadData(EventObject e) {
		boolean isRef = BaseDataRefrenceHelper.isRefrenced("ifp_editorgset", this.getModel().getValue("id"));
		if(isRef) {
			this.getView().setEnable(Boolean.FALSE, "orgview","exratetable","plangather");
		}
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control)evt.getSource();
		String key = source.getKey();
		switch(key) {
		case "expandall":
		case "expandlabel":
			this.expandOrCollapse(true);
			break;
		case "closeall":
		case "closelabel":
			this.expandOrCollapse(false);
			break;
		}
	}
	
	/**
	 * resetorg discards manual edits and rebuilds the entry from the current orgview.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		String operationKey = evt.getOperationKey();
		switch(operationKey) {
		case "addrow":
			this.appendRow();
			break;
		case "resetorg":	// 重置组织架构
			this.fillTreeEntryData();
			this.getView().updateView("treeentry");
			break;
		}
	}
	
	/**
	 * Insert needs exactly one selected row. On success a page-cache flag is set so that
	 * afterAddRow knows the next new row came from insert.
	 */
	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		String operationKey = evt.getOperationKey();
		switch(operationKey) {
		case "insertentry":		// 插入行
			EntryGrid entryGrid = this.getControl("treeentry");
			int[] selectRows = entryGrid.getSelectRows();
			if(EmptyUtil.isEmpty(selectRows) || selectRows.length != 1) {
				evt.setCancel(true);
				this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "EditOrgSetEdit_10", "tmc-ifp-formplugin"));
				return;
			}
			this.getPageCache().put("insertentry", "true");
			break;
		}
	}
	
	/**
	 * Adds list filters to the F7 dialog. For orgview, the filter comes from TmcOrgDataHelper and
	 * is based on the current user and this form's app and form ids.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evnt) {
		String field = evnt.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter) evnt.getFormShowParameter();
		List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
		
		int row = evnt.getRow();
		switch(field) {
		case "orgview":
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			QFilter filter = TmcOrgDataHelper.getBankOrgViewQFilter(RequestContext.get().getCurrUserId(),
					formShowParameter.getAppId(), formShowParameter.getFormId(), "47150e89000000ac");
			qFilters.add(filter);
			break;
		case "eorg":
			// Collects the orgs of other enabled rows so that an org can be enabled on only one
			// row. The current row is skipped so its own value stays selectable, and disabled rows
			// don't block. Example: A enabled, B disabled, current row C gives "id not in [A]".
			DynamicObjectCollection entry = this.getModel().getEntryEntity("treeentry");
			List<Long> orgList = new ArrayList<>(10);
			for(int i = 0; i < entry.size(); i++) {
				DynamicObject entryRow = entry.get(i);
				if(i == row || EmptyUtil.isEmpty(entryRow) 
						|| EmptyUtil.isEmpty(entryRow.getDynamicObject("eorg")) 
						|| entryRow.getBoolean("eisenable") == false) {
					continue;
				}
				orgList.add(entryRow.getLong("eorg.id"));
			}
			qFilters.add(new QFilter("id", "not in", orgList));
			// With a single row there is nothing to fill but that row, so only one org may be
			// picked.
			if(entry.size() == 1) {
				showParameter.setMultiSelect(false);
			}
			break;
		}
		
	}
	
	/**
	 * Runs only for rows added by insert. It finds the parent by matching the new row's pid to a
	 * row id and marks that parent as a group node, with eisgather following the header
	 * plangather. If no row matches, row 0 is updated.
	 */
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		Map<String, String> paraMap = this.getPageCache().getAll();
		if(!paraMap.containsKey("insertentry")) {
			return;
		}
		int insertRowIndex = e.getInsertRow();
		String pid = getModel().getEntryRowEntity("treeentry", insertRowIndex).getString("pid");
		DynamicObjectCollection entry = this.getModel().getEntryEntity("treeentry");
		int parentRowIndex = 0;
		for(int i = 0; i < entry.size(); i++) {
			if(pid.equals(entry.get(i).getString("id"))) {
				parentRowIndex = i;
				break;
			}
		}
		boolean isGather = (boolean) this.getModel().getValue("plangather");
		this.getModel().setValue("eisgroup", Boolean.TRUE, parentRowIndex);
		this.getModel().setValue("eisgather", isGather, parentRowIndex);
		// Clearing the flag keeps later addrow or batch additions from changing parent flags.
		this.getPageCache().remove("insertentry");
	}
	
	/**
	 * The rows being deleted must all share one pid, and their orgs must have no downstream bills.
	 * After that, if they are all the rows under that pid, the row directly above the first
	 * selected row loses its group and gather flags.
	 */
	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
		int[] rowIndexs = e.getRowIndexs();
		List<DynamicObject> deleteRowList = new ArrayList<>(rowIndexs.length);
		for(int i = 0; i < rowIndexs.length; i++) {
			DynamicObject deleteRow = this.getModel().getEntryRowEntity("treeentry", rowIndexs[i]);
			deleteRowList.add(deleteRow);
		}
		//判断删除是否是同级的
		Set<Long> deleteRowPidSet = deleteRowList.stream().map(r -> r.getLong("pid")).collect(Collectors.toSet());
		if(deleteRowPidSet.size() > 1) {
			this.getView().showTipNotification(ResManager.loadKDString("同级记录才允许批量删除。", "EditOrgSetEdit_2", "tmc-ifp-formplugin"));
			e.setCancel(true);
			return;
		}
		//删除校验，如果存在下游的计划编制单或者汇总编报处理单，不允许删除
		if(this.validateExistsDoingBill(deleteRowList)) {
			e.setCancel(true);
			return;
		}
	
		// A selection starting at row 0 has no row above it, so no flags are reset.
		int preRowIndex = rowIndexs[0] - 1;		// 筛选的子节点，取第一条记录，删除后需要判断直接上级是否是下级组织
		if(preRowIndex < 0) {
			return;
		}
		DynamicObject deleteRow = this.getModel().getEntryRowEntity("treeentry", rowIndexs[0]);
		// This count includes the rows being deleted. Example: parent at index 2 with children at
		// 3 and 4; deleting 3 and 4 gives num 2 ≤ 2, so row 2 is reset.
		long num = this.getModel().getEntryEntity("treeentry")
								  .stream()
								  .filter(r -> deleteRow.getLong("pid") == r.getLong("pid"))
								  .count();
		if(num <= rowIndexs.length) {
			this.getModel().setValue("eisgroup", Boolean.FALSE, preRowIndex);
			this.getModel().setValue("eisgather", Boolean.FALSE, preRowIndex);
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		OperationResult opResult = args.getOperationResult();
		// A missing or failed result changes nothing; only a successful save refreshes the whole
		// view.
		if(EmptyUtil.isEmpty(opResult) || !opResult.isSuccess()) {
			return;
		}
		String operateKey = args.getOperateKey();
		switch(operateKey) {
		case "save":
			this.getView().updateView();
			break;
		}
	}
	
	// 校验是否存在下游的计划编制单或者汇总编报处理单
	private boolean validateExistsDoingBill(List<DynamicObject> deleteRowList) {
		// Only enabled templates bound to this record are considered; with none, deletion is
		// allowed. Plan edit bills are checked before summary bills, so if both exist the plan
		// edit message is the one shown.
		List<Long> eorgIdList = deleteRowList.stream().map(r -> r.getLong("eorg.id")).collect(Collectors.toList());
		if(EmptyUtil.isEmpty(eorgIdList)) {
			return false;
		}
		Long billId = (Long) this.getModel().getValue("id");
		
		QFilter modelFilter = new QFilter("editorgset", "=", billId);
		modelFilter.and(new QFilter("enable", "=", Boolean.TRUE));
		List<Object> planTplIds = QueryServiceHelper.queryPrimaryKeys("ifp_planedittpl", new QFilter[] {modelFilter}, "", -1);
		if(EmptyUtil.isEmpty(planTplIds)) {
			return false;
		}
		
		QFilter qFilter = new QFilter("company", "in", eorgIdList);
		qFilter.and(new QFilter("plantpl", "in", planTplIds));
		DynamicObjectCollection planEditCols = QueryServiceHelper.query("ifp_planedit", "billno", new QFilter[] {qFilter}, "");
		if(EmptyUtil.isNoEmpty(planEditCols)) {
			this.getView().showTipNotification(ResManager.loadKDString("删除失败，该组织已存在下游计划编制单。", "EditOrgSetEdit_3", "tmc-ifp-formplugin"));
			return true;
		}
		
		// The same company-and-template filter is reused against the summary bills.
		DynamicObjectCollection planSumCols = QueryServiceHelper.query("ifp_plansum", "billno", new QFilter[]{qFilter}, "");
		if(EmptyUtil.isNoEmpty(planSumCols)) {
			this.getView().showTipNotification(ResManager.loadKDString("删除失败，该组织已存在下游汇总编报处理单。", "EditOrgSetEdit_4", "tmc-ifp-formplugin"));
			return true;
		}
		
		return false;
	}
	
	// 展开和收起树
	private void expandOrCollapse(boolean isClickExpand) {
		TreeEntryGrid treeEntryGrid = this.getControl("treeentry");
		treeEntryGrid.setCollapse(!isClickExpand);
		// 展开或收起后需要重新处理一遍可录入控制
		this.setEntryOrgEnable();
		// After expanding, the expand controls are hidden and the collapse controls shown;
		// collapsing does the reverse.
		this.getView().setVisible(!isClickExpand, new String[] {"expandlabel", "expandall"});
		this.getView().setVisible(isClickExpand, new String[] {"closelabel","closeall"});
	}
	
	// 添加行
	private void appendRow() {
		// An empty entry gets its first row as root. When the current row is the root, adding is
		// refused and the user is pointed to insert. Otherwise one row is appended relative to the
		// current row, and the eorg locks are applied again.
		int rowCount = this.getModel().getEntryRowCount("treeentry");
		if(rowCount <= 0) {
			this.getModel().createNewEntryRow("treeentry");
			return;
		}
		
		int currentIndex = this.getModel().getEntryCurrentRowIndex("treeentry");
		if(currentIndex == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("已有根节点，请使用“插入行”功能。", "EditOrgSetEdit_5", "tmc-ifp-formplugin"));
			return;
		}
		this.getModel().appendEntryRow("treeentry", currentIndex, 1);
		this.setEntryOrgEnable();
	}
	
	// 填充分录数据
	private void fillTreeEntryData() {
		// Existing rows are deleted first, so an empty orgview or an empty dataset leaves the
		// entry empty. New rows are gathered in a TableValueSetter and created in one batch.
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		model.deleteEntryData("treeentry");		// 删除数据
		DynamicObject orgView = (DynamicObject) this.getModel().getValue("orgview");
		if(EmptyUtil.isEmpty(orgView)) {
			return;
		}
		DataSet orgDataSet = TmcOrgDataHelper.getOrgDateSet(orgView.getLong("id"));
		if(EmptyUtil.isEmpty(orgDataSet) || orgDataSet.isEmpty()) {
			return;
		}
		model.beginInit();
		TableValueSetter vs = new TableValueSetter();
		vs.addField("id");
		vs.addField("pid");
		vs.addField("eorg");
		vs.addField("eisgroup");
		vs.addField("eisgather");
		vs.addField("egathercontrol");
		
		// The dataset is read three times: one copy for the row count, a second copy to map each
		// rowid to a newly generated id, and the original to build the rows.
		int count = orgDataSet.copy().count("rowid", false);
		long[] ids = DBServiceHelper.genLongIds("ifp_editorgset", count);
		Map<Long,Long> relateMap = new HashMap<>(count);
		// 建立原行号与新id的映射对应关系
		int i = 0;
		DataSet copy = orgDataSet.copy();
		while(copy.hasNext()) {
			Row row = copy.next();
			relateMap.put(row.getLong("rowid"), ids[i]);
			i++;
		}
		// With plangather off, every row gets eisgather false and an empty gather control. With it
		// on, group nodes get true and SUMONLY, and other rows get false and an empty value.
		boolean planGather = (Boolean)this.getModel().getValue("plangather");
		while(orgDataSet.hasNext()) {
			Row row = orgDataSet.next();
			Boolean isGroupnode = row.getBoolean("isgroupnode");
			boolean isGather = planGather ? isGroupnode.booleanValue():false;
			String gatherControl = isGroupnode.booleanValue() ? GatherControlEnum.SUMONLY.getValue() : "";
			if(!planGather)
				gatherControl = "";
			// pid is mapped through the same table, and a root whose pid has no entry gets 0.
			// Example: rowids 1, 2 and 3, where 2 and 3 have pid 1, with new ids x, y, z give
			// (x,0), (y,x), (z,x).
			vs.addRow(
					new Object[]{
							relateMap.get(row.getLong("rowid")),
							relateMap.getOrDefault(row.getLong("pid"), 0L),
							row.getLong("orgid"),
							isGroupnode,
							isGather,	// 作为集团汇总参与汇总
							gatherControl,	// 汇总控制：集团节点为仅汇总
					});
		}
		model.batchCreateNewEntryRow("treeentry", vs);
		model.endInit();
	}
	
	// 设置汇率表
	private void setExchangeTable() {
		DynamicObject orgView = (DynamicObject) this.getModel().getValue("orgview");
		if(EmptyUtil.isEmpty(orgView)) {
			return;
		}
		DynamicObject topOrg = (DynamicObject) this.getModel().getValue("eorg", 0);
		if(EmptyUtil.isEmpty(topOrg)) {
			return;
		}
		Long exchageTableId = TmcBusinessBaseHelper.getExchageTableId(topOrg.getLong("id"));
		this.getModel().setValue("exratetable", exchageTableId);
	}
	
	private void validateWhenDisable(DynamicObject currentOrg, boolean isEnable, BeforeFieldPostBackEvent e) {
		//预算管理组织禁用前校验是否有在途的计划编制单，则不允许禁用
		if(EmptyUtil.isEmpty(currentOrg)) {
			return;
		}
		// When enabling, the change is cancelled if any enabled row already holds this org, and
		// the field is redrawn to restore its previous value.
		if(isEnable) {
			long count = this.getModel().getEntryEntity("treeentry").stream().filter(r -> r.getBoolean("eisenable"))
				.filter(r -> currentOrg.getLong("id") == r.getLong("eorg.id")).count();
			if(count > 0) {
				this.getView().showTipNotification(ResManager.loadKDString("启用失败，分录行已存在该组织。", "EditOrgSetEdit_9", "tmc-ifp-formplugin"));
				e.setCancel(true);
				this.getView().updateView(e.getKey(), e.getRowIndex());
			}
			return;
		}
		// When disabling, the group-node check runs first. Then all templates bound to this record
		// are looked up, without the enable filter used in the delete check.
		this.validateGroupNodeWhenDisable(e);
		
		QFilter tplFilter = new QFilter("editorgset", "=", this.getModel().getValue("id"));
		List<Object> tplIdList = QueryServiceHelper.queryPrimaryKeys("ifp_planedittpl", new QFilter[] {tplFilter}, "", -1);
		if(EmptyUtil.isEmpty(tplIdList)) {
			return;
		}
		//判断预算管理组织在编制计划单是否存在在途单据
		QFilter qFilter = new QFilter("company", "=", currentOrg.getPkValue());
		// An in-progress bill is any bill whose status is not AUDIT; the bill numbers found are
		// joined with commas in the message.
		qFilter.and(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue()));
		qFilter.and(new QFilter("plantpl", "in", tplIdList));
		DynamicObjectCollection dbCols = QueryServiceHelper.query("ifp_planedit", "billno", new QFilter[] {qFilter});
		if(EmptyUtil.isNoEmpty(dbCols)) {
			List<String> dbBillList = dbCols.stream().map(r -> r.getString("billno")).collect(Collectors.toList());
			this.getView().showTipNotification(ResManager.loadKDString("禁用失败，该组织存在在途的计划编制单：%1$s。", "EditOrgSetEdit_6", "tmc-ifp-formplugin", String.join(",", dbBillList)));
			e.setCancel(true);
			this.getView().updateView(e.getKey(), e.getRowIndex());	// 恢复发生变化的字段
			return;
		}
		// 判断预算管理组织在汇总编报处理单是否存在在途
		dbCols = QueryServiceHelper.query("ifp_plansum", "billno", new QFilter[] {qFilter});
		if(EmptyUtil.isNoEmpty(dbCols)) {
			List<String> dbBillList = dbCols.stream().map(r -> r.getString("billno")).collect(Collectors.toList());
			this.getView().showTipNotification(ResManager.loadKDString("禁用失败，该组织存在在途的汇总编报处理单：%1$s。", "EditOrgSetEdit_7", "tmc-ifp-formplugin", String.join(",", dbBillList)));
			e.setCancel(true);
			this.getView().updateView(e.getKey(), e.getRowIndex());	// 恢复发生变化的字段
		}
	}
	
	// 禁用集团节点时，其下级组织须已全部禁用
	private void validateGroupNodeWhenDisable(BeforeFieldPostBackEvent e) {
		// Applies only to rows flagged eisgroup. It counts direct children, meaning rows whose pid
		// equals this row's id, that are still enabled. Grandchildren are not examined. Example: a
		// group with one enabled child gives count 1, so the disable is refused.
		DynamicObject currentRow = this.getModel().getEntryRowEntity("treeentry", e.getRowIndex());
		if(!currentRow.getBoolean("eisgroup")) {
			return;
		}
		long count = this.getModel().getEntryEntity("treeentry")
				  .stream()
				  .filter(r -> r.getString("pid").equals(currentRow.getString("id")))
				  .filter(r -> r.getBoolean("eisenable"))
				  .count();
		if(count > 0) {
			this.getView().showTipNotification(ResManager.loadKDString("禁用失败，请先禁用下级组织。", "EditOrgSetEdit_8", "tmc-ifp-formplugin"));
			e.setCancel(true);
			this.getView().updateView(e.getKey(), e.getRowIndex());	// 恢复发生变化的字段
		}
	}
	
}
