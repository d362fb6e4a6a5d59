// Stand-in for Xaero's World Map xaero.map.region.MapTileChunk (the map mod is not served here): a 64x64-block tile of
// the map (4x4 chunks); it has had terrain once any of its chunks was mapped.
package xaero.map.region;

public class MapTileChunk {
    private final int x;
    private final int z;
    private boolean hasHadTerrain;

    public MapTileChunk(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public boolean hasHadTerrain() {
        return hasHadTerrain;
    }

    public void setHasHadTerrain() {
        hasHadTerrain = true;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
