/*
 * Saves the bills a push produced when asked, then builds a one-line summary of how many bills
 * were made, of which entity, and their ids.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ScmcUtil {

    /**
     * 处理下推生成的目标单据：需要时保存，返回生成的单据数量与id
     * @param targets 下推生成的目标单据
     * @param entityNumber 目标单实体
     * @param isSave 是否保存
     */
    public static String dealConvertResult(List<DynamicObject> targets, String entityNumber, boolean isSave) {
        if (isSave) {
            SaveServiceHelper.save(targets.toArray(new DynamicObject[0]));
        }
        // Ids are read only after the optional save, so with isSave false each id is whatever the
        // bill already holds; a missing id becomes the text "null".
        List<String> ids = new ArrayList<>(targets.size());
        for (DynamicObject target : targets) {
            ids.add(String.valueOf(target.get("id")));
        }
        // Positional placeholders take the count, the entity number and the comma-joined ids; for
        // example two pur_order bills with ids 5 and 6 give "成功生成2张pur_order单据，单据id：5,6。", and an
        // empty list gives a count of 0 and no ids.
        return String.format(ResManager.loadKDString("成功生成%1$s张%2$s单据，单据id：%3$s。", "ScmcUtil_0", "scm-common", new Object[0]),
                targets.size(), entityNumber, String.join(",", ids));
    }
}
