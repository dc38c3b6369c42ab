/* Stand-in for the host platform that loads these plug-ins (not its code): a logger that hands on to SLF4J. */
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }

    public void warn(String format, Object... args) {
        logger.warn(format, args);
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }
}
