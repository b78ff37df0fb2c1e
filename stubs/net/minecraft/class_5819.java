// Stand-in for Minecraft 1.21.11 class_5819 (Random): only what the stand-ins need.
// Not on an owners line; the type of class_1297.field_5974.
package net.minecraft;

public interface class_5819 {
	static class_5819 method_43047() {
		java.util.Random r = new java.util.Random();
		return new class_5819() {
			@Override public double method_43058() { return r.nextDouble(); }
			@Override public int method_43048(int bound) { return r.nextInt(bound); }
		};
	}

	double method_43058();

	int method_43048(int bound);
}
