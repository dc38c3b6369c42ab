/*
 * Converts source purchase receiving bills, sent through the web API, into collaborative
 * "pur_receipt" bills by bill conversion push. checkParam fails the call when "data" is absent.
 * doService groups the payload as bill id → entry id → entry map, then toPurPurReceipt pushes each
 * source bill separately. Converted targets from every successful bill are summarised by
 * ScmcUtil.dealConvertResult, and failed bills add their own message lines. Both parts are joined
 * into the API result message.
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
 * 采购收货单（供应链）下推生成采购收货单（协同）
 */
public class PurPushToPurReceiptService extends PurWebApiService {
    private static Log log = LogFactory.getLog(PurPushToPurReceiptService.class);

    /**
     * Source entity number; each selected row points into its "billentry" collection
     * (IM_PURRECEIVEBILL_ENTRY), while PUR_PURRECEIPT is the target.
     */
    private static final String IM_PURRECEIVEBILL = "im_purreceivebill";
    private static final String PUR_PURRECEIPT = "pur_receipt";
    private static final String IM_PURRECEIVEBILL_ENTRY = "billentry";

    @Override
    protected void checkParam(ApiArgs apiArgs) {
        super.checkParam(apiArgs);
        Map<String,Object> param = apiArgs.getParam();
        Object data = param.get("data");
        // Refuses only a missing "data" value; an empty list runs on and leaves an empty message.
        if(null==data){
            apiArgs.setCancel(true);
            apiArgs.setResult(ApiResult.fail(ResManager.loadKDString("数据为空。", "PurPushToPurReturnService_0", "scm-pur-webapi", new Object[0])));
        }
    }

    @Override
    protected void doService(ApiArgs apiArgs) {
        super.doService(apiArgs);
        Map<String,Object> param = apiArgs.getParam();
        Object data = param.get("data");
        Map<String/* 源单Id */, Map<String/* 源单分录Id */, Map<String, Object>>> entryDataMap = new HashMap<>(1024);
        Map<String,Object> entityMap = null;
        // The payload must be a List of maps, each with "id" and an "entryentity" list of maps
        // that carry "entryid"; another shape throws on these casts.
        List<Object> dataList = (List<Object>) data;
        for(Object object :dataList){
            if(null == object){
                continue;
            }
            entityMap = (Map<String,Object>)object;
            // String.valueOf gives "null" for a missing id; repeated ids overwrite, so the last
            // item with that id is the one pushed.
            String id = String.valueOf(entityMap.get("id"));
            List<Object> entryList = (List<Object>)entityMap.get("entryentity");
            Map<String/* 源单分录Id */, Map<String, Object>> entryDetailMap = new HashMap<>();
            for(Object entry:entryList){
                Map<String,Object> entryMap = (Map<String, Object>)entry;
                String entryId = String.valueOf(entryMap.get("entryid"));
                // putIfAbsent keeps the first row for a repeated entry id; only the keys are later
                // used to build selected rows.
                entryDetailMap.putIfAbsent(entryId,entryMap);
            }
            entryDataMap.put(id,entryDetailMap);
        }
        // 生成采购收货单(协同)并返回结果信息
        Object result = this.toPurPurReceipt(entryDataMap);
        apiArgs.getResult().setMessage(String.valueOf(result));
    }

    private Object toPurPurReceipt(Map<String, Map<String, Map<String, Object>>> entryDataMap) {
        PushArgs pushArgs = new PushArgs();
        // 源单主实体
        pushArgs.setSourceEntityNumber(IM_PURRECEIVEBILL);
        // 目标单主实体
        pushArgs.setTargetEntityNumber(PUR_PURRECEIPT);
        // 构建转换报告
        pushArgs.setBuildConvReport(true);
        // Looked up once and shared by the load and release of every conversion result.
        MainEntityType  mainType = EntityMetadataCache.getDataEntityType(PUR_PURRECEIPT);

        // Fills referenced data through BusinessDataServiceHelper.loadRefence when converted
        // targets are loaded.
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
        // Each source bill gets its own push, so a failure affects only that bill; HashMap order
        // leaves the processing and message order unfixed, and the shared pushArgs only has its
        // selected rows replaced.
        for (Map.Entry<String, Map<String, Map<String,Object>>> entryData : entryDataMap.entrySet()) {
            Map<String,Map<String, Object>> entryMap = entryData.getValue();
            // 生成下游单据需要的源单行列表
            List<ListSelectedRow> selectedRowList = new ArrayList<>(entryMap.size());
            for(Map.Entry<String, Map<String,Object>> entry : entryMap.entrySet()){
                ListSelectedRow row = new ListSelectedRow();
                // For example, bill "3001" with entries "31" and "32" yields two rows, both keyed
                // to 3001, each naming one entry in "billentry".
                row.setPrimaryKeyValue(entryData.getKey());
                row.setEntryEntityKey(IM_PURRECEIVEBILL_ENTRY);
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
                // Adds "id:" + bill id + localized failure text + reason label + conversion
                // message + "。\n" to the caller's message.
                msgSb.append("id:").append(entryData.getKey())
                        .append(ResManager.loadKDString("生成失败。", "PurPushToPurReturnService_1", "scm-pur-webapi", new Object[0]))
                        .append(ResManager.loadKDString("失败原因：", "PurPushToPurReturnService_2", "scm-pur-webapi", new Object[0]))
                        .append(result.getMessage()).append("。\n");
                // Reasons are concatenated without separators and are used only for the warning
                // log.
                exceptionMessage.append(ResManager.loadKDString("“供应链采购收货单”生成“协同采购收货单”异常：", "PurPushToPurReturnService_6", "scm-pur-webapi", new Object[0]))
                        .append(result.getMessage());
            }
        }
        if(log.isWarnEnabled()){
            // Written whenever warn logging is enabled, including when the text is empty.
            log.warn("exceptionMessage:{}",exceptionMessage);
        }
        // Skipped when every push failed or nothing was sent; otherwise the summary text follows
        // "----" after any failure lines.
        if(pushedDataList.size() > 0){
            String msg = ScmcUtil.dealConvertResult(pushedDataList, PUR_PURRECEIPT, true);
            msgSb.append("----").append(msg);
        }

        return msgSb.toString();
    }
}
