/* Stand-in for the host platform that loads these plug-ins (not its code): the bill conversion. Each source bill among the selected
 * rows becomes one target bill with the source entity number, the source bill id and one entry per
 * selected row that carries the source entry id. */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;

public class ConvertServiceHelper {

    private static final IDataEntityType ENTRY_TYPE = () -> "entryentity";

    public static ConvertOperationResult push(PushArgs pushArgs) {
        List<ListSelectedRow> rows = pushArgs.getSelectedRows();
        if (rows == null || rows.isEmpty()) {
            return new ConvertOperationResult("no source row is selected");
        }
        Map<Object, DynamicObject> targets = new LinkedHashMap<>();
        for (ListSelectedRow row : rows) {
            DynamicObject target = targets.computeIfAbsent(row.getPrimaryKeyValue(), billId -> {
                DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(pushArgs.getTargetEntityNumber()));
                bill.set("srcbillentity", pushArgs.getSourceEntityNumber());
                bill.set("srcbillid", billId);
                bill.set("entryentity", new ArrayList<DynamicObject>());
                return bill;
            });
            DynamicObject entry = new DynamicObject(ENTRY_TYPE);
            entry.set("srcbillentryid", row.getEntryPrimaryKeyValue());
            ((List<DynamicObject>) target.get("entryentity")).add(entry);
        }
        return new ConvertOperationResult(new ArrayList<>(targets.values()));
    }
}
