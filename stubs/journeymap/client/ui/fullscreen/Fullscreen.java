// Stand-in for JourneyMap's fullscreen map screen (JourneyMap is not served here): centred on a block at a zoom, with
// its day and night buttons and the add-on buttons plugins add to its theme button bar.
package journeymap.client.ui.fullscreen;

import java.util.ArrayList;
import java.util.List;

import journeymap.api.v2.client.fullscreen.IFullscreen;
import journeymap.api.v2.client.fullscreen.IThemeButton;
import journeymap.api.v2.client.fullscreen.ThemeButtonDisplay;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds the view's centre and zoom, which only moveTo changes after construction; getCenterBlockX
 * and getCenterBlockZ return them whatever raw is. Each added toggle button is kept in order and
 * returned, and addonButtons hands back a copy. A toggle button's press runs the plugin's action
 * with that button, and its label is labelOn only when toggled is TRUE, so null reads as off. The
 * day and night buttons do nothing when pressed.
 */
public class Fullscreen extends Screen implements IFullscreen, ThemeButtonDisplay {
    private static final int BUTTON_SIZE = 20;
    private final Button buttonDay;
    private final Button buttonNight;
    private final List<ThemeToggleButton> addonButtons = new ArrayList<>();
    private double centerX;
    private double centerZ;
    private int zoom;

    public Fullscreen(int width, int height, double centerX, double centerZ, int zoom) {
        super(Component.m_237113_("JourneyMap"));
        this.f_96543_ = width;
        this.f_96544_ = height;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.zoom = zoom;
        // The day and night buttons sit at the top right, 4 units apart.
        this.buttonNight = new Button(width - BUTTON_SIZE - 4, 4, BUTTON_SIZE, BUTTON_SIZE, Component.m_237113_("Night"), b -> { });
        this.buttonDay = new Button(width - 2 * BUTTON_SIZE - 8, 4, BUTTON_SIZE, BUTTON_SIZE, Component.m_237113_("Day"), b -> { });
    }

    @Override
    public Screen getScreen() {
        return this;
    }

    @Override
    public double getCenterBlockX(boolean raw) {
        return centerX;
    }

    @Override
    public double getCenterBlockZ(boolean raw) {
        return centerZ;
    }

    public int zoom() {
        return zoom;
    }

    /** Moves the view (dragging the map or zooming). */
    public void moveTo(double centerX, double centerZ, int zoom) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.zoom = zoom;
    }

    @Override
    public IThemeButton addThemeToggleButton(String labelOn, String labelOff, ResourceLocation icon, boolean toggled, IThemeButton.Action onPress) {
        ThemeToggleButton button = new ThemeToggleButton(labelOn, labelOff, toggled, onPress);
        addonButtons.add(button);
        return button;
    }

    public List<ThemeToggleButton> addonButtons() {
        return List.copyOf(addonButtons);
    }

    /** A toggle button of the theme bar; a press runs the plugin's action with the button. */
    public static final class ThemeToggleButton implements IThemeButton {
        private final Button button;
        private Boolean toggled;
        private String labelOn;
        private String labelOff;
        private String[] tooltip = new String[0];

        ThemeToggleButton(String labelOn, String labelOff, boolean toggled, Action onPress) {
            this.labelOn = labelOn;
            this.labelOff = labelOff;
            this.toggled = toggled;
            this.button = new Button(0, 4, BUTTON_SIZE, BUTTON_SIZE, Component.m_237113_(labelOn), b -> onPress.doAction(this));
        }

        @Override
        public Boolean getToggled() {
            return toggled;
        }

        @Override
        public void setToggled(Boolean toggled) {
            this.toggled = toggled;
        }

        @Override
        public void setLabels(String labelOn, String labelOff) {
            this.labelOn = labelOn;
            this.labelOff = labelOff;
        }

        @Override
        public void setTooltip(String... tooltip) {
            this.tooltip = tooltip.clone();
        }

        @Override
        public Button getButton() {
            return button;
        }

        public String label() {
            return Boolean.TRUE.equals(toggled) ? labelOn : labelOff;
        }

        public String[] tooltip() {
            return tooltip.clone();
        }
    }
}
