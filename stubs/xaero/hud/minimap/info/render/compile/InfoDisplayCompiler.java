// Stand-in for Xaero's Minimap xaero.hud.minimap.info.render.compile.InfoDisplayCompiler (the minimap mod is not served
// here): gathers the info lines shown under the minimap; the mods add none, so it holds nothing here.
package xaero.hud.minimap.info.render.compile;

public class InfoDisplayCompiler {
}
