/*
 * Adds nothing to Models; a room group is only its inherited state.
 */
package dkh.classes;

public class RoomGroup extends Models {
}
