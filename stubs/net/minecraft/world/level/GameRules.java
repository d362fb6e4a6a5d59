// Stand-in for Minecraft's net.minecraft.world.level.GameRules (the game is not served here): the boolean rules the
// mods set and restore.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    /** RULE_WEATHER_CYCLE */
    public static final Key<BooleanValue> f_46150_ = new Key<>("doWeatherCycle", true);
    /** RULE_WATER_SOURCE_CONVERSION */
    public static final Key<BooleanValue> f_254725_ = new Key<>("waterSourceConversion", true);
    private final Map<Key<?>, BooleanValue> rules = new HashMap<>();

    /** getRule */
    @SuppressWarnings("unchecked")
    public <T extends BooleanValue> T m_46170_(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue));
    }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        private Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        /** get */
        public boolean m_46223_() {
            return value;
        }

        /** set */
        public void m_46246_(boolean value, MinecraftServer server) {
            // The server argument is ignored; the game's set also runs the rule's change callback
            // with it, which this stub never does.
            this.value = value;
        }
    }
}
