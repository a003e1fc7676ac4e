// Stand-in for the recipe viewer's helper access (host interface): plain.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
