// Stand-in for Minecraft 1.21.11 class_3248 (ServerLoginNetworkHandler): only the members the mod
// calls (none; the Fabric login callbacks hand it over). Not on an owners line.
package net.minecraft;

/** The server end of a connection while its player logs in. */
public class class_3248 {
}
