package app.scanlog;

import java.util.HashSet;

/**
 * The actions a blocked dot can take, one drawn per scan until the set is empty.
 */
public class ActionHistorySet extends HashSet<String> {

    public ActionHistorySet() {
        add("warn");
        add("skip");
        add("noaction");
        add("unknown");
    }
}
