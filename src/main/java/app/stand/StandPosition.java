/*
 * Names the four sides: top, left, right and bottom.
 */
package app.stand;

public enum StandPosition {
    TOP, LEFT, RIGHT, BOTTOM
}
