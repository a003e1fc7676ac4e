// Stand-in for the host's vertex sink that models draw into (host interface; plain, draws nothing).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
