/*
 * The kinds of key material that create stores alongside a key's bytes.
 */
package unnamed;

public enum KeyMaterialKind {
    SYMMETRIC,
    ASYMMETRIC_PRIVATE,
    ASYMMETRIC_PUBLIC,
    REMOTE
}
