/*
 * Pushes source purchase orders received through the web API into collaborative "pur_order" bills
 * through the platform's bill conversion. checkParam refuses a request without "data". doService
 * reshapes the list into bill id → entry id → entry map and hands it to toPurPurOrder.
 * toPurPurOrder converts one source bill per push, keeps the converted objects and records failure
 * text for bills that fail. Before the converted orders go to ScmcUtil.dealConvertResult,
 * dealPurOrderInfo writes "srctype" on each of them. The combined text is set as the API result
 * message.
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
 * 下推生成：
 * 采购订单(供应链)下推生成采购订单(协同)
 */
public class PurPushToPurOrderService extends PurWebApiService {
    private static Log log = LogFactory.getLog(PurPushToPurOrderService.class);

    /**
     * Source entity number "pm_purorderbill"; PUR_PURORDER is the target and PUR_PURORDER_ENTRY is
     * the entry key set on each selected source row.
     */
    private static final String PM_PURORDER = "pm_purorderbill";
    private static final String PUR_PURORDER = "pur_order";
    private static final String PUR_PURORDER_ENTRY = "materialentry";

    @Override
    protected void checkParam(ApiArgs apiArgs) {
        super.checkParam(apiArgs);
        Map<String,Object> param = apiArgs.getParam();
        Object data = param.get("data");
        // A null "data" cancels the call with a failure result; an empty list is accepted and ends
        // with an empty message.
        if(null==data){
            apiArgs.setCancel(true);
            apiArgs.setResult(ApiResult.fail(ResManager.loadKDString("数据为空。", "PurPushToPurOrderService_0", "scm-pur-webapi", new Object[0])));
        }
    }

    @Override
    protected void doService(ApiArgs apiArgs) {
        super.doService(apiArgs);
        Map<String,Object> param = apiArgs.getParam();
        Object data = param.get("data");
        Map<String/* 源单Id */, Map<String/* 源单分录Id */, Map<String, Object>>> entryDataMap = new HashMap<>(1024);
        Map<String,Object> entityMap = null;
        // Assumes a List of maps with "id" and an "entryentity" list whose maps carry "entryid";
        // any other shape throws on these casts.
        List<Object> dataList = (List<Object>) data;
        for(Object object :dataList){
            if(null == object){
                continue;
            }
            entityMap = (Map<String,Object>)object;
            // A missing id becomes the string "null"; two payload items with the same id leave
            // only the later one's entries.
            String id = String.valueOf(entityMap.get("id"));
            List<Object> entryList = (List<Object>)entityMap.get("entryentity");
            Map<String/* 源单分录Id */, Map<String, Object>> entryDetailMap = new HashMap<>();
            for(Object entry:entryList){
                Map<String,Object> entryMap = (Map<String, Object>)entry;
                String entryId = String.valueOf(entryMap.get("entryid"));
                // The first row wins for a duplicated entry id; only the id keys reach the push,
                // the row maps are never read.
                entryDetailMap.putIfAbsent(entryId,entryMap);
            }
            entryDataMap.put(id,entryDetailMap);
        }
        // 生成采购订单(协同)并返回结果信息
        Object result = this.toPurPurOrder(entryDataMap);
        apiArgs.getResult().setMessage(String.valueOf(result));
    }

    private Object toPurPurOrder(Map<String, Map<String, Map<String, Object>>> entryDataMap) {
        PushArgs pushArgs = new PushArgs();
        // 源单主实体
        pushArgs.setSourceEntityNumber(PM_PURORDER);
        // 目标单主实体
        pushArgs.setTargetEntityNumber(PUR_PURORDER);
        // 构建转换报告
        pushArgs.setBuildConvReport(true);
        // Fetched once; every loadTargetDataObjects and release call reuses it.
        MainEntityType  mainType = EntityMetadataCache.getDataEntityType(PUR_PURORDER);

        // Loads referenced data onto target objects when the conversion result materialises them.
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
        // Pushing bill by bill isolates failures; entries iterate in HashMap order, so message
        // order is not fixed, and pushArgs is shared with only its selected rows swapped each
        // time.
        for (Map.Entry<String, Map<String, Map<String,Object>>> entryData : entryDataMap.entrySet()) {
            Map<String,Map<String, Object>> entryMap = entryData.getValue();
            // 生成下游单据需要的源单行列表
            List<ListSelectedRow> selectedRowList = new ArrayList<>(entryMap.size());
            for(Map.Entry<String, Map<String,Object>> entry : entryMap.entrySet()){
                ListSelectedRow row = new ListSelectedRow();
                // For bill "2001" with entries "21" and "22", two rows are built, each carrying
                // 2001 and one entry id under "materialentry".
                row.setPrimaryKeyValue(entryData.getKey());
                row.setEntryEntityKey(PUR_PURORDER_ENTRY);
                row.setEntryPrimaryKeyValue(entry.getKey());
                selectedRowList.add(row);
            }
            // 设置源单行下推
            pushArgs.setSelectedRows(selectedRowList);
            // 执行下推操作，返回生成的下游单据数据结果
            ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
            if(result.isSuccess()){
                // 解析获取下游单据
                List<DynamicObject> targetData = result.loadTargetDataObjects(refDataProvider, mainType);
                pushedDataList.addAll(targetData);
                // 释放单据转换结果
                result.release(refDataProvider, mainType);
            }else{
                // Failure line shape: "id:" + bill id + localized failure text + reason label +
                // conversion message + "。\n".
                msgSb.append("id:").append(entryData.getKey())
                        .append(ResManager.loadKDString("生成失败。", "PurPushToPurReturnService_1", "scm-pur-webapi", new Object[0]))
                        .append(ResManager.loadKDString("失败原因：", "PurPushToPurReturnService_2", "scm-pur-webapi", new Object[0]))
                        .append(result.getMessage()).append("。\n");
                // Collects only reasons, with no separator, for the warning log.
                exceptionMessage.append(ResManager.loadKDString("“供应链采购订单”生成“协同采购订单”异常：", "PurPushToPurReturnService_5", "scm-pur-webapi", new Object[0]))
                .append(result.getMessage());
            }
        }
        if(log.isWarnEnabled()){
            // Emitted whenever warn is enabled, also when nothing failed and the text is empty.
            log.warn("exceptionMessage:{}",exceptionMessage);
        }
        if(pushedDataList.size() > 0){
            // srctype is written before dealConvertResult, so that call sees the value on every
            // converted order.
            this.dealPurOrderInfo(pushedDataList);
            // All successful orders are passed in one call; its returned text is appended after
            // "----".
            String msg = ScmcUtil.dealConvertResult(pushedDataList, PUR_PURORDER, true);
            msgSb.append("----").append(msg);
        }

        return msgSb.toString();
    }

    /**
     * 用于下推生成采购订单后补充字段值
     * @param pushedDataList
     */
    public void dealPurOrderInfo(List<DynamicObject> pushedDataList) {
        // srctype 设置为 3
        for(int i = 0; i<pushedDataList.size(); i++){
            // Every converted order gets srctype "3"; an empty list changes nothing.
            pushedDataList.get(i).set("srctype","3");
        }
    }
}
