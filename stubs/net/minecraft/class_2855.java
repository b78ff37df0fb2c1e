// Stand-in for Minecraft 1.21.11 class_2855 (RenameItemC2SPacket): the name typed into an anvil,
// as the launcher's stand-in client sends it.
package net.minecraft;

public record class_2855(String name) implements class_2596<class_3244> {
	@Override public void method_11054(class_3244 listener) { listener.method_12060(this); }
}
