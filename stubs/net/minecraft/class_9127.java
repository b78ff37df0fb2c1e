// Stand-in for Minecraft 1.21.11 class_9127 (NetworkState): only the members the mod calls.
package net.minecraft;

/** A protocol phase (handshake, login, play...) whose packets go to listeners of type T. */
public interface class_9127<T extends class_2547> {
}
