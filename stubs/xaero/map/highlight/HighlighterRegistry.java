// Stand-in for Xaero's World Map xaero.map.highlight.HighlighterRegistry (the map mod is not served here): the
// highlighters the world map asks, held in an unmodifiable list.
package xaero.map.highlight;

import java.util.Collections;
import java.util.List;

public class HighlighterRegistry {
    private List<AbstractHighlighter> highlighters = Collections.emptyList();

    public List<AbstractHighlighter> getHighlighters() {
        return highlighters;
    }
}
