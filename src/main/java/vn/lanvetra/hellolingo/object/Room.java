/*
 * Holds a room's id, image value, name, description and online count, with a getter and setter for
 * each. The constructor sets everything except the online count, which starts at 0 and changes
 * only through setmOnline.
 */
package vn.lanvetra.hellolingo.object;

public class Room {

    private int ID;
    private int Image;
    private String Name;
    private String Description;
    private int mOnline = 0;

    public Room(int ID, int image, String name, String description) {
        this.ID = ID;
        Image = image;
        Name = name;
        Description = description;
    }

    public String getDescription() {
        return Description;
    }

    public String getName() {

        return Name;
    }

    public int getmOnline() {
        return mOnline;
    }

    public int getImage() {

        return Image;
    }

    public void setImage(int image) {
        Image = image;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setmOnline(int mOnline) {
        this.mOnline = mOnline;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
