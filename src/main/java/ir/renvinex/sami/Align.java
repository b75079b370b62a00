package ir.renvinex.sami;

/**
 * The side of the front card toward which StackLayoutManager moves the cards behind it.
 */
public enum Align {
    RIGHT
}
