package stream;

import java.io.InputStream;

/**
 * A byte source read in chunks until it returns -1.
 */
public abstract class InputReader extends InputStream {
}
