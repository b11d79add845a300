// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.registration;

import mezz.jei.api.search.ISearchStorageBuilderFactory;

/** Lets a plugin replace the storage behind JEI's search. */
public interface IAdvancedSearchRegistration {
    ISearchStorageBuilderFactory getDefaultSearchStorageBuilderFactory();

    void replaceSearchStorage(ISearchStorageBuilderFactory factory);
}
