/* Stand-in for the host platform that loads these plug-ins (not its code): an entity type, known by its number. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();
}
