package app.ivs.login;

/**
 * Told how a sign-in ended.
 */
public interface LoginListener {
    /**
     * See LoginResult for how a failure and a success are told apart.
     */
    void onResult(LoginResult result);
}
