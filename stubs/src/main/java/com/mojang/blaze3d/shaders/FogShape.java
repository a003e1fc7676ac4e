// Stand-in for the host's fog shape (host enum): plain.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
