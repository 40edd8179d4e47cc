/*
 * Builds the bearer Authorization header value and supplies the password grant type sent to the
 * token endpoint.
 */
package zalrofen.b12.zalrofen.main.repository.api;

public class ApiHelper {

    private static final String GRANT_TYPE = "password";
    private static final String BEARER = "Bearer";

    /**
     * For example, token abc gives "Bearer abc".
     */
    public static String getAuthorizationHeader(String token) {
        return BEARER + " " + token;
    }

    public static String getTokenGrantType() {
        return GRANT_TYPE;
    }

}
