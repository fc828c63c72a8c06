package unnamed;

/**
 * The output prefix type of a key. create treats RAW apart from every other type.
 */
public enum PrefixType {
    TINK,
    LEGACY,
    RAW,
    CRUNCHY
}
