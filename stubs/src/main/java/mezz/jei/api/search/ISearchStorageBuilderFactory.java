// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.search;

/** Makes the builders of JEI's search storages; {@code id} names the storage being built. */
public interface ISearchStorageBuilderFactory {
    <T> ISearchStorageBuilder<T> create();

    <T> ISearchStorageBuilder<T> create(String id);
}
