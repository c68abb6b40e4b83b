/* Stands in for the APM agent API that the 001 plug-in is written against (the agent is not served by any registry): it records what the plug-in reports so that a run can print it. The weaving itself is not rebuilt. */
package com.tingyun.api.agent;

/** Debug output goes to standard error when the system property agent.debug is true. */
public final class Logger {
    public void debug(Throwable t, String format, Object... args) {
        debug(format + " (" + t + ")", args);
    }

    public void debug(String format, Object... args) {
        if (Boolean.getBoolean("agent.debug")) {
            String text = format;
            for (Object arg : args) {
                text = text.replaceFirst("\\{\\}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
            }
            System.err.println("[agent] " + text);
        }
    }
}
