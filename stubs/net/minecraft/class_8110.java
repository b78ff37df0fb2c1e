// Stand-in for Minecraft 1.21.11 class_8110 (DamageType): only what the stand-ins need.
// Not on an owners line; the type behind class_8111's keys and class_8103's tags.
package net.minecraft;

public record class_8110(String comp_1242, boolean comp_1243, float comp_1244) {
}
