// Stand-in for the resource viewer's plug-in marker (host annotation): plain, found at run time.
package jeresources.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JERPlugin {
}
