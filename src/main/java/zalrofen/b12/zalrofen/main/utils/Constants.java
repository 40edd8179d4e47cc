package zalrofen.b12.zalrofen.main.utils;

import java.util.Collections;
import java.util.List;

public class Constants {

    /**
     * HTTP statuses that mean the access token is no longer accepted.
     */
    public static final List<Integer> EXPIRED_SESSION_CODES = Collections.singletonList(401);
}
