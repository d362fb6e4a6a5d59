// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance (the game is not served here): a shader known
// by name (nothing is compiled here).
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
