// Stand-in for Forge's net.minecraftforge.fml.LogicalSide (Forge is not served here): the client or the server
// logic, as tick events and network messages carry it.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER
}
