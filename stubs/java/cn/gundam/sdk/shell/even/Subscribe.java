/*
 * Stand-in for the UC game SDK's subscription mark (cn.gundam.sdk.shell.even.Subscribe), which no
 * registry serves: marks a receiver method as the one the SDK calls for event `event`.
 */
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int event();
}
