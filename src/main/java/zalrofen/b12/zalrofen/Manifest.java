package zalrofen.b12.zalrofen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {

    public final static class permission {
        /**
         * Package-scoped permission string for C2D messages.
         */
        public final static String C2D_MESSAGE = "zalrofen.b12.zalrofen.permission.C2D_MESSAGE";
    }
}
