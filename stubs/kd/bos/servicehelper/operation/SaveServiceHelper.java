/* Stand-in for the host platform that loads these plug-ins (not its code): saving gives each bill a new id from an in-memory
 * counter and logs it. */
package kd.bos.servicehelper.operation;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class SaveServiceHelper {

    private static final Log log = LogFactory.getLog(SaveServiceHelper.class);

    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            object.set("id", NEXT_ID.incrementAndGet());
            log.info("saved {} id={} {}", object.getDataEntityType().getName(), object.get("id"), object);
        }
        return objects;
    }
}
