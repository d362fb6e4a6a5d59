// Stand-in for the JourneyMap API v2 journeymap.api.v2.common.JourneyMapPlugin (JourneyMap is not served here): marks a
// client plugin class that the map finds and initializes.
package journeymap.api.v2.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JourneyMapPlugin {
    String apiVersion();
}
