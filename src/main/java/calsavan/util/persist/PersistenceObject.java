package calsavan.util.persist;

/**
 * An object that the server keeps across restarts, known by its persistence id.
 */
public interface PersistenceObject
{
    String getPersistenceID();
}
