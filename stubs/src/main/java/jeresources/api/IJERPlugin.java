// Stand-in for the resource viewer's plug-in interface (host interface): plain.
package jeresources.api;

public interface IJERPlugin {
    void receive(IJERAPI api);
}
