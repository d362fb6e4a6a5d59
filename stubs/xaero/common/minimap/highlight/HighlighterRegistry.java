// Stand-in for Xaero's Minimap xaero.common.minimap.highlight.HighlighterRegistry (the minimap mod is not served here): the
// highlighters the minimap asks, held in an unmodifiable list.
package xaero.common.minimap.highlight;

import java.util.Collections;
import java.util.List;

public class HighlighterRegistry {
    private List<AbstractHighlighter> highlighters = Collections.emptyList();

    public List<AbstractHighlighter> getHighlighters() {
        return highlighters;
    }
}
