// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine (the game is not served here): keeps the
// providers registered per particle type with their sprite sets (read from assets/<ns>/particles/<id>.json), builds
// the particles the server sends, and ticks the live ones.
package net.minecraft.client.particle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.m_216327_();
    private int withoutProvider;

    /** register(type, SpriteParticleRegistration), as RegisterParticleProvidersEvent.registerSpriteSet hands it on. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(new MutableSpriteSet(loadSprites(type))));
    }

    /** createParticle: builds the particle with its type's provider and adds it; null when no provider is known. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        Minecraft mc = Minecraft.m_91087_();
        if (provider == null || mc.f_91073_ == null) {
            withoutProvider++;
            return null;
        }
        Particle particle = provider.m_6966_(options, mc.f_91073_, x, y, z, xd, yd, zd);
        if (particle != null) {
            particles.add(particle);
        }
        return particle;
    }

    /**
     * What the client does with a level-particles packet: count 0 makes one particle at the point moving by the
     * distances times the speed; otherwise count particles spread by a gaussian over the distances, each moving
     * gaussian times the speed.
     */
    public void levelParticles(ParticleOptions options, double x, double y, double z, float xDist, float yDist, float zDist, float speed, int count) {
        if (count == 0) {
            m_107370_(options, x, y, z, speed * xDist, speed * yDist, speed * zDist);
            return;
        }
        for (int i = 0; i < count; i++) {
            m_107370_(options,
                    x + random.m_188583_() * xDist, y + random.m_188583_() * yDist, z + random.m_188583_() * zDist,
                    random.m_188583_() * speed, random.m_188583_() * speed, random.m_188583_() * speed);
        }
    }

    /** tick: every live particle ticks; removed ones are dropped. */
    public void m_107388_() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.m_5989_();
        }
        particles.removeIf(particle -> !particle.m_107276_());
    }

    /** The live particles, for the host. */
    public List<Particle> particles() {
        return List.copyOf(particles);
    }

    /** How many particles arrived with no provider registered for their type, for the host. */
    public int withoutProvider() {
        return withoutProvider;
    }

    private static List<TextureAtlasSprite> loadSprites(ParticleType<?> type) {
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.f_257034_.m_7981_(type);
        if (id == null) {
            return sprites;
        }
        String path = "assets/" + id.m_135827_() + "/particles/" + id.m_135815_() + ".json";
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray textures = json.getAsJsonArray("textures");
                for (int i = 0; textures != null && i < textures.size(); i++) {
                    ResourceLocation texture = new ResourceLocation(textures.get(i).getAsString());
                    sprites.add(new TextureAtlasSprite(new ResourceLocation(texture.m_135827_(), "particle/" + texture.m_135815_())));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad particle description " + path, e);
        }
        return sprites;
    }

    /** Builds a type's provider from its sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** The sprite set of one type; an empty one answers the missing-texture sprite. */
    static final class MutableSpriteSet implements SpriteSet {
        private static final TextureAtlasSprite MISSING = new TextureAtlasSprite(new ResourceLocation("missingno"));
        private final List<TextureAtlasSprite> sprites;

        MutableSpriteSet(List<TextureAtlasSprite> sprites) {
            this.sprites = sprites;
        }

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            if (sprites.isEmpty()) {
                return MISSING;
            }
            return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }
    }
}
