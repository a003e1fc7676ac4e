// Stand-in for NeoForge's fluid type (host class): settings nothing here reads back, and the client hook, plain, for building and running the mod.
package net.neoforged.neoforge.fluids;

import java.util.function.Consumer;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

public class FluidType {
    /**
     * Drops the properties; NeoForge keeps them for its getters.
     */
    public FluidType(Properties properties) {
    }

    /** Hands the client extensions to the host; called on the client only. */
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
    }

    public static final class Properties {
        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties density(int density) {
            return this;
        }

        public Properties viscosity(int viscosity) {
            return this;
        }

        public Properties temperature(int temperature) {
            return this;
        }
    }
}
