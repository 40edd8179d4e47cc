/*
 * Two integer constants that select the development-test or production server.
 */
package zalrofen.b12.zalrofen.main.repository.api;

public interface ServerIds {

    int DEVTEST = 1;
    int PRODUCTION = 2;
}
