/* Stand-in for the host platform that loads these plug-ins (not its code): entity metadata by entity number. */
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String number) {
        return new MainEntityType(number);
    }
}
