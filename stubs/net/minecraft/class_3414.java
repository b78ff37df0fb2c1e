// Stand-in for Minecraft 1.21.11 class_3414 (SoundEvent): only what the stand-ins need.
// Not on an owners line; the type of class_1309.method_6002.
package net.minecraft;

import java.util.Optional;

public record class_3414(class_2960 comp_3319, Optional<Float> comp_3320) {
}
