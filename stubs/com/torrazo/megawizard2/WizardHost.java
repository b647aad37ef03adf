// Stand-in for the host tool (a CAD system that is not rebuilt here): the start that does the
// host's part and no more.
package com.torrazo.megawizard2;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.imodule.NewXModel;
import com.torrazo.sopcmodel.util.Message;
import com.torrazo.ui.phy.PhyGUI;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Opens a variation file (Java properties) in the wizard, or with -silent only validates it. When
 * the window is closed, or at once with -silent, it prints the validation messages and a last
 * line, then writes the module's values back into the variation file.
 *
 * WizardHost [-silent] element-class variation-file [preferences]
 */
public final class WizardHost {

    private WizardHost() {
    }

    public static void main(String[] args) throws IOException {
        List<String> words = new ArrayList<String>(Arrays.asList(args));
        boolean silent = words.remove("-silent");
        if (words.size() < 2 || words.size() > 3) {
            System.err.println("usage: WizardHost [-silent] <element-class> <variation-file> [<preferences>]");
            System.exit(2);
        }
        final File variation = new File(words.get(1));
        final NewXModel module = new NewXModel(words.get(0), instanceName(variation), readVariation(variation));
        if (silent) {
            finish(module, variation);
            return;
        }
        final String preferences = words.size() > 2 ? words.get(2) : null;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                PhyGUI gui = new PhyGUI();
                gui.setHostPreferences(preferences);
                gui.init(module);
                JTabbedPane pages = new JTabbedPane();
                for (Map.Entry<String, JComponent> page : gui.getPanels().entrySet()) {
                    pages.addTab(page.getKey(), new JScrollPane(page.getValue()));
                }
                JFrame frame = new JFrame(module.getName());
                frame.add(pages);
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        try {
                            finish(module, variation);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            System.exit(1);
                        }
                        System.exit(0);
                    }
                });
                frame.setSize(900, 700);
                frame.setVisible(true);
            }
        });
    }

    /** The file's name less its extension. */
    private static String instanceName(File variation) {
        String name = variation.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static Map<String, String> readVariation(File variation) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(variation);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        Map<String, String> values = new HashMap<String, String>();
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name));
        }
        return values;
    }

    private static void finish(NewXModel module, File variation) throws IOException {
        boolean passed = module.validate(new IMessageLogger() {
            @Override
            public void receiveMessage(Message message) {
                String level = message.getLevel() == EMessageLevel.CriticalWarning ? "Critical Warning" : message.getLevel().name();
                System.out.println(level + ": " + message.getProblemDescription());
            }
        });
        System.out.println(passed ? "Validation passed" : "Validation failed");
        writeVariation(module, variation);
    }

    /** Writes every value the module holds as Java properties, sorted by name. */
    private static void writeVariation(NewXModel module, File variation) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String name : new TreeSet<String>(module.getValues().keySet())) {
            Properties entry = new Properties();
            entry.setProperty(name, module.getValueString(name));
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            entry.store(line, null);
            // store begins with a comment line that holds the date
            String stored = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
            text.append(stored.substring(stored.indexOf('\n') + 1));
        }
        OutputStream out = new FileOutputStream(variation);
        try {
            out.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
        } finally {
            out.close();
        }
    }
}
