/* Stand-in for the host platform that loads these plug-ins (not its code): gives SLF4J loggers. */
package kd.bos.logging;

import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(LoggerFactory.getLogger(type));
    }
}
