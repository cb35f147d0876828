/*
 * Block actions; their lowercase names equal ActionHistorySet's strings.
 */
package app.scanlog.type;

public enum BlockAction {
    WARN, SKIP, NOACTION, UNKNOWN
}
