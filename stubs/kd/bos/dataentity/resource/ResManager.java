/* Stand-in for the host platform that loads these plug-ins (not its code): resource texts; there is only the default language, so the given text is returned. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
