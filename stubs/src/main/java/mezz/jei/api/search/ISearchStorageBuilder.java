// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.search;

/** Collects key and value pairs, then builds the storage that holds them. */
public interface ISearchStorageBuilder<T> {
    void put(String key, T value);

    ISearchStorage<T> build();
}
