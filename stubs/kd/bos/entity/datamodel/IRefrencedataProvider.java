/* Stand-in for the host platform that loads these plug-ins (not its code): fills referenced data onto loaded objects. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IRefrencedataProvider {

    void fillReferenceData(Object[] dataEntitys, IDataEntityType dType);
}
