/* Stand-in for the host platform that loads these plug-ins (not its code): the stand-in's bills hold no reference field, so
 * there is nothing to load. */
package kd.bos.servicehelper;

import kd.bos.dataentity.metadata.IDataEntityType;

public class BusinessDataServiceHelper {

    public static void loadRefence(Object[] objects, IDataEntityType type) {
    }
}
