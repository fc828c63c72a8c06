package unnamed;

/**
 * The sign-in configuration that the scope constructor stores.
 */
public final class SignInConfig {
    public static final SignInConfig DEFAULT = new SignInConfig();

    private SignInConfig() {
    }
}
