/*
 * Stand-in for the user-account ("usercore") client library, which can't be had here: the client
 * app/ivs/login/LoginTask signs in through (service.login, execute, parse, authenticate,
 * getLicenses). Its service is a real Retrofit service aimed at the ServerType's base URL, but
 * there is no account server here, so nothing is ever sent: execute, authenticate and getLicenses
 * always fail with an IOException. Sign-in therefore always fails.
 */
package app.usercore;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import org.json.JSONException;
import org.json.JSONObject;

import shdd.android.components.zanichelli.usercore.classes.GetLicensesResult;

public class UserCoreClient {

    /** The server's calls. */
    public interface Service {
        @FormUrlEncoded
        @POST("login")
        Call<ResponseBody> login(@Field("user") String apiUser, @Field("password") String apiPassword);
    }

    /** A session the server opened. */
    public static class Session {
        public final String sessionId;

        public Session(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    /** A user the server signed in. */
    public static class Authentication {
        public final String loginId;

        public Authentication(String loginId) {
            this.loginId = loginId;
        }
    }

    public final ServerType server;
    public final Service service;
    /** What execute's answer to a login is parsed as. */
    public final Class<Session> sessionType = Session.class;

    public UserCoreClient(ServerType server) {
        this.server = server;
        this.service = new Retrofit.Builder().baseUrl(server.baseUrl).build().create(Service.class);
    }

    /** Sends a call and gives the answer's body. No server is reachable: always fails. */
    public String execute(Call<?> call, List<?> interceptors) throws IOException {
        throw new IOException("no account server at " + server.baseUrl);
    }

    /** Reads a session from the server's answer. */
    public Session parse(Class<Session> type, String body) throws JSONException {
        return new Session(new JSONObject(body).getString("sessionId"));
    }

    /** Signs a user in within a session. No server is reachable: always fails. */
    public Authentication authenticate(String sessionId, String login, String password)
            throws IOException, ApiException {
        throw new IOException("no account server at " + server.baseUrl);
    }

    /** The user's licences. No server is reachable: always fails. */
    public GetLicensesResult getLicenses(String sessionId, String loginId, boolean active, boolean withProducts)
            throws IOException, ApiException {
        throw new IOException("no account server at " + server.baseUrl);
    }
}
