/*
 * Provides the identifier, owner, user, name and comment fields shared by its subclasses.
 */
package dkh.classes;

public abstract class Models {
    public int ID;
    public int OwnerID;
    public String UserID;
    public String Name;
    public String Comment;
}
