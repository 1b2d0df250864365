/*
 * A distinct Models subtype that adds no fields of its own.
 */
package dkh.classes;

public class FloorMethod extends Models {
}
