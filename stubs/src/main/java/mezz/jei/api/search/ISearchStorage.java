// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.search;

import java.util.Collection;
import java.util.function.Consumer;

/** Values stored under search keys, looked up by a search token. */
public interface ISearchStorage<T> {
    /** Hands {@code results} the values that match {@code token}, in one or more collections. */
    void getSearchResults(String token, Consumer<Collection<T>> results);

    void getAllElements(Consumer<Collection<T>> results);

    void put(String key, T value);

    /** A short description of the storage's size. */
    String statistics();
}
