// Stand-in for Minecraft 1.21.11 class_1656 (PlayerAbilities): only what the stand-ins need.
// Not on an owners line; the return type of class_1657.method_31549.
package net.minecraft;

public class class_1656 {
	/** Invulnerable, flying, may fly, creative. */
	public boolean field_7480;
	public boolean field_7479;
	public boolean field_7478;
	public boolean field_7477;
}
