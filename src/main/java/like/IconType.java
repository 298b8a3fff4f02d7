/*
 * Enumerates exactly three icon kinds: Heart, Thumb and Star.
 */
package like;

public enum IconType {Heart, Thumb, Star
}
