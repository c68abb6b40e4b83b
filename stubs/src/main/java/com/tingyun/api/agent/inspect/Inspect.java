/* Stands in for the APM agent API that the 001 plug-in is written against (the agent is not served by any registry): it records what the plug-in reports so that a run can print it. The weaving itself is not rebuilt. */
package com.tingyun.api.agent.inspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the class (or the interface's implementations) whose methods the annotated class wraps. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Inspect {
    MatchType type();

    String originalName();
}
