/**
 * One playlist file; paredNumber indexes its same-named partner in the shuffler's list, or is -1.
 */
public class Playlist {

    //Path of Playlist
    String path;
    String name;
    //This is the relative location of the pared playlist, if non it is -1;
    int paredNumber = -1;

    public Playlist(String p, String n, int par)
    {
        path = p;
        name = n;
        paredNumber = par;
    }

    public Playlist(String p, String n)
    {
        path = p;
        name = n;
        paredNumber = -1;
    }
}
