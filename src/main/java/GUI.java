/*
 * Builds the fixed-size window for the shuffler: a scrollable list of playlist names, a Shuffle
 * button, an "Add Directory..." link-style label, a status label and an About label. Clicks do no
 * work here; they forward to the ZunePlaylistShuffler given to the constructor. That object fills
 * fileList and writes status through the two public fields. The frame is sized by pack() but not
 * shown here; the caller centers it and makes it visible.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class GUI extends JFrame {

    //Main Object
    ZunePlaylistShuffler shuffler;

    /** Creates new form GUI */
    public GUI(ZunePlaylistShuffler main) {
        // Every click handler calls through this reference, so a null argument would make those
        // clicks throw NullPointerException.
        shuffler = main;
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        instructions = new JLabel();
        jScrollPane1 = new JScrollPane();
        fileList = new JList<>();
        shuffle = new JButton();
        status = new JLabel();
        addDirectory = new JLabel();
        about = new JLabel();

        // Closing the window ends the whole program, since nothing else keeps it open.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Zune Playlist Shuffler");
        setResizable(false);

        instructions.setText("Select the playlist you want shuffled.");

        // Wrapping the list lets long playlist collections scroll inside the fixed 111-pixel
        // height set in the vertical group.
        jScrollPane1.setViewportView(fileList);

        shuffle.setText("Shuffle!!");
        shuffle.setToolTipText("Shuffle!!");
        shuffle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                shuffleActionPerformed(evt);
            }
        });

        // Placeholder only; the shuffler overwrites it with "Waiting..." before the window is
        // shown.
        status.setText("Text Status");

        // The blue text and the mouse listener make this label act like a link. JLabel fires no
        // action events, so clicks are caught with mouseClicked, which needs a press and release
        // at the same spot.
        addDirectory.setForeground(new Color(0, 51, 255));
        addDirectory.setText("Add Directory...");
        addDirectory.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                addDirectoryMouseClicked(evt);
            }
        });

        about.setFont(new Font("Tahoma", Font.PLAIN, 10));
        about.setForeground(new Color(0, 51, 255));
        about.setText("About");
        about.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                aboutMouseClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the list stretches from 310 pixels and the Shuffle/Add Directory pair
        // aligns to its trailing edge. Status and About share a row whose middle gap can grow
        // without limit, which pushes About to the right edge. Instructions are indented by 69
        // pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(shuffle)
                                .addGap(44, 44, 44)
                                .addComponent(addDirectory))
                            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(status)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 226, Short.MAX_VALUE)
                        .addComponent(about))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(69, 69, 69)
                        .addComponent(instructions)))
                .addContainerGap())
        );
        // Vertically, status and About sit in a separate bottom-aligned group, baseline-aligned
        // with each other. A flexible gap of at least 188 pixels keeps them below the list and
        // buttons instead of stacking them into the same column.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(instructions)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addDirectory)
                        .addContainerGap(46, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(shuffle)
                        .addGap(36, 36, 36))))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(188, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(about)
                    .addComponent(status))
                .addContainerGap())
        );

        // This must run here because the shuffler reads getSize() right after construction to
        // center the frame. Before pack() the size would be zero.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void shuffleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_shuffleActionPerformed
        // The shuffle runs synchronously on the event dispatch thread, so the "Working..." status
        // set there only repaints after the rewrite finishes.
        shuffler.shuffleButtonPressed();
}//GEN-LAST:event_shuffleActionPerformed

    private void addDirectoryMouseClicked(MouseEvent evt) {//GEN-FIRST:event_addDirectoryMouseClicked
        // Prompts for an extra directory, rebuilds the playlist list and refreshes fileList.
        shuffler.addDirectory();
    }//GEN-LAST:event_addDirectoryMouseClicked

    private void aboutMouseClicked(MouseEvent evt) {//GEN-FIRST:event_aboutMouseClicked
        // A null parent makes the dialog independent of this frame. The leading spaces only
        // roughly center the text in a plain message box.
        JOptionPane.showMessageDialog(null, "                Zune Playlist Shuffler v2.0\n\n               Written by Alex Sample\n                      author@mail.example", "About", JOptionPane.PLAIN_MESSAGE);
    }//GEN-LAST:event_aboutMouseClicked

    //GEN-BEGIN:variables
    private JLabel addDirectory;
    /**
     * Public so the shuffler can set single selection, load sorted names with setListData and read
     * getSelectedIndex, which indexes that sorted display order.
     */
    public JList fileList;
    private JLabel instructions;
    private JLabel about;
    private JScrollPane jScrollPane1;
    private JButton shuffle;
    /**
     * Public so the shuffler's setStatus can change both text and colour.
     */
    public JLabel status;
    //GEN-END:variables
}
