package stub;

/**
 * One answer of the stand-in server: a String is sent as UTF-8 text, a byte[] as it is, null as 404.
 */
public interface Call {
    Object answer(Request r) throws Exception;
}
