// Stand-in for Blaze3D's InputConstants: GLFW key numbering.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public static final int KEY_TAB = 258;

    public enum Type { KEYBOARD }
}
