// Stand-in for FML's mod bus marker (host interface): events fired on a mod's own bus, for building and running the mod.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
