// Stand-in for Xaero's Minimap xaero.hud.minimap.config.util.MinimapConfigClientUtils (the minimap mod is not served here):
// the minimap size in effect.
package xaero.hud.minimap.config.util;

import xaero.common.XaeroMinimapSession;

public final class MinimapConfigClientUtils {
    private MinimapConfigClientUtils() {
    }

    /** The size of the current session's minimap (0 without a session). */
    public static int getEffectiveMinimapSize() {
        XaeroMinimapSession session = XaeroMinimapSession.getCurrentSession();
        return session == null ? 0 : session.getMinimapProcessor().getMinimapSize();
    }
}
