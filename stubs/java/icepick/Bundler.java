// Stand-in for the Icepick runtime (not served by any registry): custom (de)serialiser of one field
// type; the generated classes only name the type (their maps of bundlers stay empty).
package icepick;

/**
 * Empty in this stub, while Icepick's Bundler declares put and get for its type.
 */
public interface Bundler<T> {
}
