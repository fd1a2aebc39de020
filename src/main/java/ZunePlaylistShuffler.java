import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

/**
 * Finds .zpl and .wpl playlists, lists them in the window and rewrites a chosen one with its media
 * lines in random order.
 */
class ZunePlaylistShuffler {

    //Each playlist that is in the Zune Directories
    ArrayList<Playlist> playlists;

    //Each flie name that is in the Zune Directories
    ArrayList<String> fileNameList;

    //Debug Boolean
    boolean debug = true;

    //GUI Window
    static GUI window;

    //Main Method
    public static void main(String[] args) {

        //Create the Shuffler object
        ZunePlaylistShuffler mainObject = new ZunePlaylistShuffler();

        //Create the gui and pass the Shuffler object to it.
        window = new GUI(mainObject);

        //Run
        mainObject.run();
    }

    public void run() {

        //Check if zune is running and display a warning
        checkForZune();

        //Get the Playlist in the standard user directory
        playlists = getPlaylists(false);

        //Fill GUI table FileList with the name of each playlist.
        fillFileList();

        //set FileList to allow one selection at a time.
        window.fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //Center GUI on the Screen.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int w = window.getSize().width;
        int h = window.getSize().height;
        // Centers using the packed size; a 1920-pixel screen and a 340-pixel window give x = 790.
        int x = (dim.width - w) / 2;
        int y = (dim.height - h) / 2;
        window.setLocation(x, y);

        //Set Status Lable
        setStatus("Waiting...", true);
        //Open Gui
        window.setVisible(true);
    }

    /**
     * Shuffles the playlist at this index of playlists; for a pair, the lower index recurses into
     * its partner, so both files get their own random order.
     */
    public void Shuffle(int playlistNum)
    {
        //Get the Playlist Name/location
        String name = playlists.get(playlistNum).name;
        String path = playlists.get(playlistNum).path;

        //Check for pared playlist
        if (!(playlists.get(playlistNum).paredNumber == -1) && playlists.get(playlistNum).paredNumber > playlistNum)
        {
            // Only the entry with the higher partner index recurses; the partner points back
            // lower, so the recursion stops after one step.
            Shuffle(playlists.get(playlistNum).paredNumber);
        }

        //This is what actually shuffles the songs
        try
        {
            //Open the playlist file
            Scanner fileStr = null;
            int start=0;
            ArrayList<String> songs = new ArrayList();
            String header="";
            //Rename the file to a backup name
            try
            {
                // The original is moved to the .bakupS name and read from there, then rewritten
                // under its own name; failures below rename the backup back.
                File file =new File(path+File.separator+name);
                file.renameTo(new File(path+File.separator+name+".bakupS"));

                //Open the newley named file
                file =new File(path+File.separator+name+".bakupS");
                fileStr=new Scanner(file);
            }
            catch(Exception e)
            {
               setStatus("Error: Opening File", false);
               if(debug)
                  e.printStackTrace();

               return;
            }

            //Loop through the first lines of the file until we hit content
            String currentLine;
            // Every line before the first one starting with <media is header; a file with no such
            // line makes nextLine throw, which the outer catch handles by restoring the backup.
            while(true)
            {
                currentLine = fileStr.nextLine();
                //remove spaces
                start=0;

                // Only spaces are skipped, not tabs; an empty or all-space line throws here and
                // also ends in the outer catch.
                while(currentLine.charAt(start)==' ')
                {
                    start++;
                }

                // The length check guarantees six characters for the substring.
                if (currentLine.length()>start+5&&currentLine.substring(start,start+6).equals("<media"))
                {
                    songs.add(currentLine);
                    break;
                }
                header+=currentLine+"\n";
            }

            //read the song lines into the list until the </seq> line
            while (true)
            {
                // Every line up to </seq> counts as one song, so each media entry must sit on a
                // single line.
                currentLine = fileStr.nextLine();

                //remove spaces
                start=0;
                while(currentLine.charAt(start)==' ')
                {
                    start++;
                }

                //if this the </seq>
                if (currentLine.length()>start+5&&currentLine.substring(start,start+6).equals("</seq>"))
                {
                    break;
                }

                songs.add(currentLine);
            }

            //add </seq> to the end
            String end=currentLine;

            //add everything after
            try{
            // end already holds the </seq> line, indentation included; the rest is read until
            // nextLine throws at end of file, which exits the loop and closes the scanner.
            while (true)
            {
                currentLine = fileStr.nextLine();
                end+="\n"+currentLine;
            }
            }catch(Exception e)
            {
                fileStr.close();
            }

            //File Out Stream
            PrintWriter out = null;

            //open the original file
            try{
                FileWriter outFile = new FileWriter(path+File.separator+name);
                out = new PrintWriter(outFile);
            }catch(Exception e)
            {
                setStatus("Error Overwriting File", false);
                File file =new File(path+File.separator+name+".bakupS");
                file.renameTo(new File(path+File.separator+name));
                if(debug)
                    e.printStackTrace();
                return;
            }

            try
            {
                //write header
                out.print(header);
                //add it back in a random order
                while (songs.size()>0)
                {
                    // Picks from the remaining songs without replacement; with 3 left, a
                    // Math.random() of 0.7 gives index 2.
                    int random = (int)(Math.random() * songs.size());
                    out.println(songs.get(random));
                    songs.remove(random);
                }

                //all done
                out.print(end);
                out.close();
                // PrintWriter keeps write errors, such as a full disk, to itself.
                if (out.checkError())
                    throw new IOException("Error writing "+name);

                //Delete changeover file
                File file =new File(path+File.separator+name+".bakupS");
                // The backup is deleted only after the new file is written and closed.
                file.delete();

                setStatus("Done!", true);

            }
            catch(Exception e)
            {
                try
                {
                    setStatus("Error writing file, old file recovered", false);
                     if(debug)
                       e.printStackTrace();

                   //File try and recover
                   File file =new File(path+File.separator+name+".bakupS");
                   new File(path+File.separator+name).delete();
                   file.renameTo(new File(path+File.separator+name));
                   return;
               }
               catch(Exception f)
               {
                   setStatus("Error writing file, old file could not be recovered", false);
                   JOptionPane.showMessageDialog(null, "Sorry the file is corrupt, try looking in the following path\n\n"+path+"\n\nLook for the playlist name followed by .bakupS, and try removeing the .bakupS\n\nPlease email me if you have any problems.", "About", JOptionPane.PLAIN_MESSAGE);
                   if(debug)
                       e.printStackTrace();
                   return;
               }
            }


        }
        catch(Exception f)
        {
            // Any failure after the rename puts the backup back under the original name.
            try
            {
               File file =new File(path+File.separator+name+".bakupS");
               file.renameTo(new File(path+File.separator+name));
            }
            catch(Exception e)
            {

            }

            if(debug)
                f.printStackTrace();

            setStatus("Error in Shuffle", false);
            JOptionPane.showMessageDialog(null, "There was an error in trying to shuffle the playlist.\nPlease check for an update, or email me at author@mail.example", "Shuffle Error", JOptionPane.PLAIN_MESSAGE);

        }

    }

    public void setStatus(String text, boolean good)
    {
        window.status.setText(text);
        // Green for progress or success, red-orange for errors.
        if (good)
            window.status.setForeground(new Color(42, 201, 25));
        else
            window.status.setForeground(new Color(205, 73,21));
    }

    /**
     * Rebuilds the playlists field from both standard Zune folders, plus a typed folder when
     * custom is true, and also returns it. Ends the program if nothing is found even after asking.
     */
    public ArrayList getPlaylists(boolean custom)
    {
        playlists=new ArrayList<Playlist>();
        String path;
        //This method gets the playlist files.
        if(System.getProperty("os.name").equals("Windows Vista")||System.getProperty("os.name").equals("Windows 7"))
        {
            // Vista and 7 keep music under the home folder; any other os.name uses the My
            // Documents layout.
            path = System.getProperty("user.home")+File.separator+"Music"+File.separator+"Zune"+File.separator+"Playlists";
        }
        else
        {
            path = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"My Music"+File.separator+"Zune"+File.separator+"Playlists";
        }

        getFiles(path);

        //getting the other directory.. user documents.
        if(System.getProperty("os.name").equals("Windows Vista")||System.getProperty("os.name").equals("Windows 7"))
        {
            path = System.getProperty("user.home")+File.separator+"Music"+File.separator+"Playlists";
        }
        else
        {
            path = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"My Music"+File.separator+"Playlists";
        }

        getFiles(path);

        //ask the user for an extra directory
        if(custom)
        {
            // The last standard folder is offered as the example text.
            path = JOptionPane.showInputDialog(null, "Enter the directory path to the playlists.                                                           \n\n It should resemble the following:", path);
            getFiles(path);
        }

        if (playlists.size()==0)
        {
            // Asked only when no playlist was found in any folder so far.
            path = JOptionPane.showInputDialog(null, "Sorry but your playlist directory could not be automatically found, plase enter the file path to them.\n\n It should resemble the following:", path);
            getFiles(path);

            //check again
            if (playlists.size()==0)
            {
               JOptionPane.showMessageDialog(null, "Sorry but that didn't work. Please try again, or contact me at author@mail.example", "Folder Not Found", JOptionPane.PLAIN_MESSAGE);
               System.exit(1);
            }
        }


        return playlists;
    }

    /**
     * Appends every .zpl or .wpl file in path to playlists, pairing it with an earlier entry of
     * the same base name.
     */
    public void getFiles(String path)
    {
        //a cancelled input dialog gives no path
        if (path == null)
            return;

        //Get files for the search directory
        File folder = new File(path);
        // listFiles gives null when path is not a readable directory, so such a folder adds
        // nothing.
        if (folder.listFiles()!=null)
        {
            File[] listOfFiles = folder.listFiles();

            //whether the file pairs with a playlist already listed
            boolean doub;

            for (int i = 0; i < listOfFiles.length; i++)
            {
                String name = listOfFiles[i].getName();
                if (name.endsWith(".zpl")||name.endsWith(".wpl"))
                    {

                    //reset boolean
                    doub=false;

                    //loup through playlists and canel out playlist pairs
                    for (int y=0;y<playlists.size();y++)
                    {
                        // Both extensions are four characters, so dropping the last four compares
                        // base names: Road.zpl pairs with Road.wpl, even from another folder.
                        if (playlists.get(y).name.substring(0,  playlists.get(y).name.length()-4).equals(name.substring(0, name.length()-4)))
                        {
                            //this is a two playlist
                            doub=true;
                            //add to list
                            playlists.add(new Playlist(path, name, y));
                            // y now points forward to the entry just added, which points back to
                            // y, so the earlier entry always holds the higher partner index.
                            playlists.get(y).paredNumber=playlists.size()-1;
                            break;
                        }
                    }
                    if (!doub)//add and not pared
                    {
                        playlists.add(new Playlist(path, name));
                    }
                }
            }
        }
    }

    public void checkForZune()
    {
        //Warn user if zune is running. This is not a must but recommended before
        //shuffling the playlists thru the application
        try
        {
            // tasklist is a Windows command whose lines start with the image name; if it cannot
            // run, the error is only printed.
            Process p = Runtime.getRuntime().exec("tasklist");
            BufferedReader input =  new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            line = input.readLine();
            while (line !=null)
            {
               // The length check keeps substring(0,8) in range; the warning appears once per
               // matching line.
               if (line.length()>10&&line.substring(0,8).equals("Zune.exe"))
                   JOptionPane.showMessageDialog(null, "It appears that Zune is running. It is recommended to close Zune\nwhen shuffling playlists, or occasionally the Zune player will\nduplicate the playlist and do crazy stuff.", "Warning - Zune Running", JOptionPane.PLAIN_MESSAGE);

               line = input.readLine();
            }
        }
        catch (Exception e) {
            if(debug)
               e.printStackTrace();
        }
    }

    public void shuffleButtonPressed()
    {
        // The selected index refers to the sorted display list, so the name is looked up again in
        // playlists; the first entry with that name wins.
        int selected=window.fileList.getSelectedIndex();
        if (selected==-1)
            setStatus("Please select a playlist.", false);
        else
        {
            setStatus("Working...", true);
            String name = fileNameList.get(selected);

            //Get number
            int number=0;
            while (number<playlists.size()&&name.equals(playlists.get(number).name)==false)
            {
                number++;
            }

            Shuffle(number);
        }
    }

    /**
     * Lists each unpaired playlist and only the earlier file of each pair, so a pair shows once
     * under that file's name.
     */
    public void fillFileList()
    {
        fileNameList = new ArrayList<String>();
        for (int i=0;i<playlists.size();i++)
        {
            if(playlists.get(i).paredNumber==-1)
            {
                fileNameList.add(playlists.get(i).name);
            }
            else if(playlists.get(i).paredNumber>i)
            {
                fileNameList.add(playlists.get(i).name);
            }

        }

        //Sort
        for (int y=0;y<fileNameList.size();y++)
        {

            // Bubble sort by String.compareTo, so uppercase names sort before lowercase ones.
            for (int t=0;t<fileNameList.size()-1;t++)
            {
                if (fileNameList.get(t).compareTo(fileNameList.get(t+1))>0)
                {
                    //Swap
                    String temp = fileNameList.get(t);
                    fileNameList.set(t, fileNameList.get(1+t));
                    fileNameList.set(1+t, temp);
                }
            }
        }

        //refill window.file list
        String[] fileName = new String[fileNameList.size()];
        for (int i=0;i<fileNameList.size();i++)
        {
            // Drops the four-character extension: Road Trip.zpl shows as Road Trip; indexes stay
            // aligned with fileNameList.
            fileName[i]=fileNameList.get(i).substring(0, fileNameList.get(i).length()-4);
        }

        window.fileList.setListData(fileName);
        window.fileList.updateUI();
    }

    public void addDirectory()
    {
        // Rebuilds the whole list from the standard folders plus the newly typed one; a folder
        // typed earlier is not kept.
        playlists = getPlaylists(true);
        fillFileList();
    }
}
