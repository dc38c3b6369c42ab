/*
 * Takes a web API payload of source bills and their entry rows, groups entry ids under each bill
 * id, and pushes each bill's selected entries from the im_purinbill entity to the pur_return
 * entity through the BOTP conversion service. checkParam cancels the call when the data parameter
 * is null, so doService can read it without a null check. Target objects from each successful push
 * are gathered and passed once to ScmcUtil.dealConvertResult. Per-bill failure lines and that
 * summary are joined into one message string.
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
 * @description 供应链采购退货单调用协同生成协同采购退货单
 */
public class PurPushToPurReturnService extends PurWebApiService {

    private static Log log = LogFactory.getLog(PurPushToPurReturnService.class);

    private static final String IM_PURINBILL = "im_purinbill";
    private static final String PUR_PURRETURN = "pur_return";
    /**
     * Entry entity key set on each selected row, so each payload entryid is matched against this
     * entry of the source bill.
     */
    private static final String IM_PURINBILL_ENTRY = "billentry";

    @Override
    protected void checkParam(ApiArgs apiArgs) {
        super.checkParam(apiArgs);
        Map<String, Object> param = apiArgs.getParam();
        Object data = param.get("data");
        // Only a null data value is rejected; an empty list passes and ends with an empty result
        // message.
        if (null == data){
            apiArgs.setCancel(true);
            apiArgs.setResult(ApiResult.fail(ResManager.loadKDString("数据为空。","PurPushToPurReturnService_0","scm-pur-webapi",new Object[0])));
        }
    }

    @Override
    protected void doService(ApiArgs apiArgs) {
        super.doService(apiArgs);
        Map<String, Object> param = apiArgs.getParam();
        Object data = param.get("data");
        Map<String, Object> entityMap = null;
        Map<String, Map<String, Map<String, Object>>> entryDataMap = new HashMap<>(1024);
        // The casts require data to be a list of maps, each holding an id and an entryentity list
        // of maps; another shape throws ClassCastException, and a null entryentity throws
        // NullPointerException in the inner loop.
        List<Object> dataList = (List<Object>) data;
        for (Object object : dataList) {
            if (null == object) {
                continue;
            }
            // id值
            entityMap = (Map<String, Object>) object;
            String id = String.valueOf(entityMap.get("id"));
            // 单据体数据
            List<Object> entryList = (List<Object>) entityMap.get("entryentity");
            Map<String, Map<String, Object>> entryDetailMap = new HashMap<>();
            for (Object entry : entryList) {
                Map<String, Object> entryMap = (Map<String, Object>) entry;
                String entryId = String.valueOf(entryMap.get("entryid"));
                // For a duplicate entryid the first entry map is kept, so two rows with entryid 5
                // give one selected row.
                entryDetailMap.putIfAbsent(entryId,entryMap);
            }
            // A later element with the same bill id replaces the earlier bill's entries instead of
            // merging with them.
            entryDataMap.put(id, entryDetailMap);
        }
        Object result = toPurPurReturn(entryDataMap);
        // The text is set as the message only, so the result is not marked failed even when every
        // bill failed to convert.
        apiArgs.getResult().setMessage(String.valueOf(result));
    }

    /**
     * description 供应链采购退货单生成协同采购退货单
     */
    private Object toPurPurReturn(Map<String, Map<String, Map<String, Object>>> entryDataMap) {
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(IM_PURINBILL);
        pushArgs.setTargetEntityNumber(PUR_PURRETURN);
        //是否构建转换结果报告
        pushArgs.setBuildConvReport(true);
        // Target metadata is read once and reused when loading and releasing every push result.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(PUR_PURRETURN);
        // 填充参照字段
        IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {
            @Override
            public void fillReferenceData(Object[] dataEntitys, IDataEntityType dType) {
                BusinessDataServiceHelper.loadRefence(dataEntitys, dType);
            }
        };
        List<DynamicObject> pushedDataList = new ArrayList<>();
        StringBuilder msgSb = new StringBuilder();
        StringBuilder exceptionMessage = new StringBuilder();
        // One push runs per bill, so a failure for one bill does not stop the remaining bills.
        for (Map.Entry<String, Map<String, Map<String, Object>>> entryData : entryDataMap.entrySet()) {
            // 分录数据
            Map<String, Map<String, Object>> entryMap = entryData.getValue();
            // 存在多个分录 设置分录数据
            List<ListSelectedRow> selectedRowList = new ArrayList<>(entryMap.size());
            for (Map.Entry<String, Map<String, Object>> entry : entryMap.entrySet()) {
                ListSelectedRow row = new ListSelectedRow();
                // 单据id
                row.setPrimaryKeyValue(entryData.getKey());
                row.setEntryEntityKey(IM_PURINBILL_ENTRY);
                row.setEntryPrimaryKeyValue(entry.getKey());
                selectedRowList.add(row);
            }
            // The same PushArgs is reused, and each call replaces the previous bill's rows before
            // the push.
            pushArgs.setSelectedRows(selectedRowList);
            ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
            if (result.isSuccess()) {
                List<DynamicObject> targetData = result.loadTargetDataObjects(refDataProvider, mainType);
                pushedDataList.addAll(targetData);
                result.release(refDataProvider, mainType);
               
            } else {
                // For bill 1001 this appends "id:1001", the failure text, the reason text, the
                // service message, a full stop and a newline.
                msgSb.append("id:").append(entryData.getKey())
                        .append(ResManager.loadKDString("生成失败。","PurPushToPurReturnService_1","scm-pur-webapi",new Object[0]))
                        .append(ResManager.loadKDString("失败原因：","PurPushToPurReturnService_2","scm-pur-webapi",new Object[0])).append(result.getMessage()).append("。\n");
                exceptionMessage.append(ResManager.loadKDString("“供应链采购退货单”生成“协同采购退货单”异常：","PurPushToPurReturnService_3","scm-pur-webapi",new Object[0])).append(result.getMessage());
            }
        }
        // The accumulated text is logged even when it is empty because every push succeeded.
        if (log.isWarnEnabled()){
            log.warn("exceptionMessage:{}", exceptionMessage);
        }
        // The summary follows any failure lines after a ---- separator.
        if (pushedDataList.size() > 0) {
            String msg = ScmcUtil.dealConvertResult(pushedDataList, PUR_PURRETURN, true);
            msgSb.append("----").append(msg);
        }
        return msgSb.toString();
    }
}
