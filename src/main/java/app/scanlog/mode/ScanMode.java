/*
 * Modes for the scanner screen, which starts in DotOnly.
 */
package app.scanlog.mode;

public enum ScanMode {
    DotOnly
}
