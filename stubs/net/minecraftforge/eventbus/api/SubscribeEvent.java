// Stand-in for Forge's net.minecraftforge.eventbus.api.SubscribeEvent (Forge is not served here): marks a listener
// method; the bus finds it by reflection and dispatches by its parameter type.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
}
