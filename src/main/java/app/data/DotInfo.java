package app.data;

import java.util.HashMap;

/**
 * One dot's info: the server's fields or a row of the local store.
 */
public class DotInfo extends HashMap<String, Object> {
}
