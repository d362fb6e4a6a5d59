// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.fullscreen.IThemeButton (JourneyMap is not served here).
package journeymap.api.v2.client.fullscreen;

import net.minecraft.client.gui.components.Button;

public interface IThemeButton {
    Boolean getToggled();

    void setToggled(Boolean toggled);

    void setLabels(String labelOn, String labelOff);

    void setTooltip(String... tooltip);

    Button getButton();

    /** What a press of the button does. */
    @FunctionalInterface
    interface Action {
        void doAction(IThemeButton button);
    }
}
