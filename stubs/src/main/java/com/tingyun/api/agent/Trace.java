/* Stands in for the APM agent API that the 001 plug-in is written against (the agent is not served by any registry): it records what the plug-in reports so that a run can print it. The weaving itself is not rebuilt. */
package com.tingyun.api.agent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a traced method: a leaf, or a dispatcher that starts an action of actionType. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Trace {
    boolean leaf() default false;

    boolean dispatcher() default false;

    String actionType() default "";
}
