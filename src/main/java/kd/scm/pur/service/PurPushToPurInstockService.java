/*
 * Takes source purchase inbound bills posted through the web API and pushes their entry rows into
 * collaborative "pur_instock" bills through the platform's bill conversion. checkParam refuses a
 * request with no "data" value. doService regroups the payload as bill id → entry id → entry map.
 * toPurPurInstock then pushes one source bill at a time, collects the converted target objects and
 * builds per-bill failure text. That text, followed by the summary for the successful targets,
 * becomes the API result message.
 */
package kd.scm.pur.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.scm.common.util.ScmcUtil;
import kd.scm.pur.api.PurWebApiService;
import kd.scm.pur.api.args.ApiArgs;

/**
 * 下推生成：<br>
 * 采购入库单（供应链）下推生成采购入库单（协同）
 */
public class PurPushToPurInstockService extends PurWebApiService {
	private static Log log = LogFactory.getLog(PurPushToPurInstockService.class);

	/**
	 * Entity number of the source bill; each selected row points into its "billentry" collection
	 * (IM_PURINBILL_ENTRY).
	 */
	private static final String IM_PURINBILL = "im_purinbill";
	private static final String PUR_PURINSTOCK = "pur_instock";
	private static final String IM_PURINBILL_ENTRY = "billentry";

	@Override
	protected void checkParam(ApiArgs apiArgs) {
		super.checkParam(apiArgs);
		Map<String, Object> param = apiArgs.getParam();
		Object data = param.get("data");
		// Only a missing "data" key is refused; an empty list passes, and doService then sets an
		// empty message because no push runs.
		if (null == data) {
			apiArgs.setCancel(true);
			apiArgs.setResult(ApiResult.fail(ResManager.loadKDString("数据为空。", "PurPushToPurOrderService_0", "scm-pur-webapi", new Object[0])));
		}
	}

	@Override
	protected void doService(ApiArgs apiArgs) {
		super.doService(apiArgs);
		Map<String, Object> param = apiArgs.getParam();
		Object data = param.get("data");
		Map<String/* 源单Id */, Map<String/* 源单分录Id */, Map<String, Object>>> entryDataMap = new HashMap<>(1024);
		Map<String, Object> entityMap = null;
		// The payload must be a List of maps, each with "id" and an "entryentity" list of maps
		// carrying "entryid"; other shapes fail on these casts.
		List<Object> dataList = (List<Object>) data;
		for (Object object : dataList) {
			if (null == object) {
				continue;
			}
			entityMap = (Map<String, Object>) object;
			// String.valueOf turns a missing id into the key "null"; a later bill with the same id
			// replaces the earlier one in entryDataMap.
			String id = String.valueOf(entityMap.get("id"));
			List<Object> entryList = (List<Object>) entityMap.get("entryentity");
			Map<String/* 源单分录Id */, Map<String, Object>> entryDetailMap = new HashMap<>();
			for (Object entry : entryList) {
				Map<String, Object> entryMap = (Map<String, Object>) entry;
				String entryId = String.valueOf(entryMap.get("entryid"));
				// putIfAbsent keeps the first row for a repeated entry id, so each entry is
				// selected once per bill; downstream only the keys are used, not the row contents.
				entryDetailMap.putIfAbsent(entryId, entryMap);
			}
			entryDataMap.put(id, entryDetailMap);
		}
		// 生成采购入库单(协同)并返回结果信息
		Object result = this.toPurPurInstock(entryDataMap);
		apiArgs.getResult().setMessage(String.valueOf(result));
	}

	private Object toPurPurInstock(Map<String, Map<String, Map<String, Object>>> entryDataMap) {
		PushArgs pushArgs = new PushArgs();
		// 源单主实体
		pushArgs.setSourceEntityNumber(IM_PURINBILL);
		// 目标单主实体
		pushArgs.setTargetEntityNumber(PUR_PURINSTOCK);
		// 构建转换报告
		pushArgs.setBuildConvReport(true);
		// Target metadata is looked up once and shared by every load and release in the loop
		// below.
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(PUR_PURINSTOCK);

		// Used by the conversion result when target objects are loaded, so their referenced data
		// is filled through BusinessDataServiceHelper.loadRefence.
		IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {
			@Override
			public void fillReferenceData(Object[] dataEntitys, IDataEntityType dType) {
				BusinessDataServiceHelper.loadRefence(dataEntitys, dType);
			}
		};
		// 以单据为粒度处理转换结果
		List<DynamicObject> pushedDataList = new ArrayList<>();
		StringBuilder msgSb = new StringBuilder();
		StringBuilder exceptionMessage = new StringBuilder();
		// One push per source bill, so one bill's failure does not stop the rest; HashMap order
		// means bills run, and failures are reported, in no fixed order, and the same pushArgs is
		// reused with only its selected rows replaced.
		for (Map.Entry<String, Map<String, Map<String, Object>>> entryData : entryDataMap.entrySet()) {
			Map<String, Map<String, Object>> entryMap = entryData.getValue();
			// 生成下游单据需要的源单行列表
			List<ListSelectedRow> selectedRowList = new ArrayList<>(entryMap.size());
			for (Map.Entry<String, Map<String, Object>> entry : entryMap.entrySet()) {
				ListSelectedRow row = new ListSelectedRow();
				// Each row holds the bill id plus one entry id; for example, bill "1001" with
				// entries "11" and "12" gives two rows that both point at 1001.
				row.setPrimaryKeyValue(entryData.getKey());
				row.setEntryEntityKey(IM_PURINBILL_ENTRY);
				row.setEntryPrimaryKeyValue(entry.getKey());
				selectedRowList.add(row);
			}
			// 设置源单行下推
			pushArgs.setSelectedRows(selectedRowList);
			// 执行下推操作，返回生成的下游单据数据结果
			ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
			if (result.isSuccess()) {
				// 解析获取下游单据
				List<DynamicObject> targetData = result.loadTargetDataObjects(refDataProvider, mainType);
				pushedDataList.addAll(targetData);
				// 释放单据转换结果
				result.release(refDataProvider, mainType);
			} else {
				// Appends, for example, "id:1001" + localized failure text + reason label + result
				// message + "。\n" to the text returned to the caller.
				msgSb.append("id:").append(entryData.getKey())
						.append(ResManager.loadKDString("生成失败。", "PurPushToPurReturnService_1", "scm-pur-webapi",
								new Object[0]))
						.append(ResManager.loadKDString("失败原因：", "PurPushToPurReturnService_2", "scm-pur-webapi",
								new Object[0]))
						.append(result.getMessage()).append("。\n");
				// Reasons are joined without a separator and only feed the warning log.
				exceptionMessage.append(ResManager.loadKDString("“供应链采购入库单”生成“协同采购入库单”异常：",
						"PurPushToPurReturnService_4", "scm-pur-webapi", new Object[0])).append(result.getMessage());
			}
		}
		if (log.isWarnEnabled()) {
			// Logged whenever warn level is on, even when no push failed and the text is empty.
			log.warn("exceptionMessage:{}", exceptionMessage);
		}
		// Targets from all successful bills go to ScmcUtil.dealConvertResult in one call; its text
		// follows "----" after any failure lines.
		if (pushedDataList.size() > 0) {
			String msg = ScmcUtil.dealConvertResult(pushedDataList, PUR_PURINSTOCK, true);
			msgSb.append("----").append(msg);
		}

		return msgSb.toString();
	}

}
