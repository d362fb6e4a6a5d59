// Stand-in for JourneyMap's client API implementation (JourneyMap is not served here): finds the @JourneyMapPlugin
// client plugins, initializes them with itself, keeps what they show, answers the map views' states, and opens the
// fullscreen map (firing its events) for the host.
package journeymap.client.api;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.event.FullscreenDisplayEvent;
import journeymap.api.v2.client.event.FullscreenRenderEvent;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.FullscreenEventRegistry;
import journeymap.client.ui.fullscreen.Fullscreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public final class ClientAPI implements IClientAPI {
    public static final ClientAPI INSTANCE = new ClientAPI();
    /** Blocks shown each side of the player on the minimap. */
    private static final int MINIMAP_RADIUS = 128;
    private final List<IClientPlugin> plugins = new ArrayList<>();
    private final List<Displayable> shown = new ArrayList<>();
    private Fullscreen fullscreen;

    private ClientAPI() {
    }

    /** Initializes every class of the list marked @JourneyMapPlugin that is a client plugin; returns how many. */
    public int loadPlugins(List<Class<?>> candidates) throws ReflectiveOperationException {
        int loaded = 0;
        for (Class<?> type : candidates) {
            if (type.isAnnotationPresent(JourneyMapPlugin.class) && IClientPlugin.class.isAssignableFrom(type)) {
                IClientPlugin plugin = (IClientPlugin) type.getDeclaredConstructor().newInstance();
                plugins.add(plugin);
                plugin.initialize(this);
                loaded++;
            }
        }
        return loaded;
    }

    /** Finds the plugins among the classes of a package on the class path (directories and jars), e.g. "com.ixtaren". */
    public int loadPlugins(String packageName) throws IOException, ReflectiveOperationException {
        ClassLoader loader = ClientAPI.class.getClassLoader();
        String folder = packageName.replace('.', '/');
        List<Class<?>> candidates = new ArrayList<>();
        Enumeration<URL> roots = loader.getResources(folder);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            List<String> names = new ArrayList<>();
            if (root.getProtocol().equals("jar")) {
                for (Enumeration<JarEntry> e = ((JarURLConnection) root.openConnection()).getJarFile().entries(); e.hasMoreElements(); ) {
                    String name = e.nextElement().getName();
                    if (name.startsWith(folder + "/")) {
                        names.add(name);
                    }
                }
            } else {
                Path base;
                try {
                    base = Paths.get(root.toURI());
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                try (Stream<Path> files = Files.walk(base)) {
                    files.forEach(file -> names.add(folder + "/" + base.relativize(file).toString().replace(File.separatorChar, '/')));
                }
            }
            for (String name : names) {
                if (name.endsWith(".class") && !name.contains("$")) {
                    candidates.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
                }
            }
        }
        return loadPlugins(candidates);
    }

    @Override
    public void show(Displayable displayable) {
        shown.add(displayable);
    }

    @Override
    public void removeAll(String modId) {
        shown.removeIf(displayable -> displayable.getModId().equals(modId));
    }

    /** The minimap follows the player at zoom 256 (one pixel a block); the fullscreen map is what the host opened. */
    @Override
    public UIState getUIState(Context.UI ui) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (ui == Context.UI.Fullscreen) {
            if (fullscreen == null) {
                return new UIState(ui, false, 0, 0.0, null, null);
            }
            double blockSize = fullscreen.zoom() / 256.0;
            double halfX = fullscreen.f_96543_ / 2.0 / blockSize;
            double halfZ = fullscreen.f_96544_ / 2.0 / blockSize;
            double x = fullscreen.getCenterBlockX(true);
            double z = fullscreen.getCenterBlockZ(true);
            return new UIState(ui, true, fullscreen.zoom(), blockSize, new AABB(x - halfX, 0, z - halfZ, x + halfX, 0, z + halfZ),
                    BlockPos.m_274561_(x, 64, z));
        }
        if (ui == Context.UI.Minimap && player != null) {
            int x = player.m_146903_();
            int z = player.m_146907_();
            return new UIState(ui, true, 256, 1.0, new AABB(x - MINIMAP_RADIUS, 0, z - MINIMAP_RADIUS, x + MINIMAP_RADIUS, 0, z + MINIMAP_RADIUS),
                    new BlockPos(x, 64, z));
        }
        return new UIState(ui, false, 0, 0.0, null, null);
    }

    /** For the host: opens the fullscreen map (its add-on buttons are laid out) and draws one frame of it. */
    public Fullscreen openFullscreen(double centerX, double centerZ, int zoom) {
        Minecraft mc = Minecraft.m_91087_();
        fullscreen = new Fullscreen(mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_(), centerX, centerZ, zoom);
        FullscreenEventRegistry.ADDON_BUTTON_DISPLAY_EVENT.invoke(new FullscreenDisplayEvent.AddonButtonDisplayEvent(fullscreen, fullscreen));
        renderFullscreen();
        return fullscreen;
    }

    /** For the host: one frame of the open fullscreen map. */
    public void renderFullscreen() {
        if (fullscreen != null) {
            FullscreenEventRegistry.FULLSCREEN_RENDER_EVENT.invoke(new FullscreenRenderEvent(fullscreen));
        }
    }

    /** For the host: closes the fullscreen map. */
    public void closeFullscreen() {
        fullscreen = null;
    }

    /** For the host: the polygon overlays kept now. */
    public List<PolygonOverlay> polygonOverlays() {
        List<PolygonOverlay> result = new ArrayList<>();
        for (Displayable displayable : shown) {
            if (displayable instanceof PolygonOverlay overlay) {
                result.add(overlay);
            }
        }
        return result;
    }

    /** For the host: the plugins initialized. */
    public List<IClientPlugin> plugins() {
        return List.copyOf(plugins);
    }
}
