/*
 * Builds the multi-page wizard GUI for a memory PHY module and runs the upgrade prompts that may
 * change module values or end the process. init finds the Quartus executables and reads their INI
 * settings. It creates the pages, adding a Board Settings page only when the module's
 * new_timing_analysis_flow_in_gui flag is true, and registers them in display order. It then runs
 * the AFI, QDR and UniPHY conversion checks and finally clears new_variant. setPreferences copies
 * the user's device_speed into speed_grade only while new_variant is still true.
 */
package com.torrazo.ui.phy;

import altera.util.DeviceFamilyTool;
import altera.util.EMemoryType;
import altera.util.QuartusExecutables;
import altera.util.ReadINI;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.megawizard2.MWGUIBaseClass;
import com.torrazo.parameters.LocalInterfaceSettings;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class PhyGUI extends MWGUIBaseClass {

    /**
     * Assigned in init and read by setPreferences and by the Tab3 constructor through
     * PhyGUI.this.module.
     */
    private IModule module;
    /**
     * Kept as a field so updateGuiFilters can reach it; it stays null until init runs.
     */
    private Tab1 tab1 = null;

    public PhyGUI() {
    }

    @Override
    public void init(IModule m_module) {

        QuartusExecutables qexec =  QuartusExecutables.getDefaultQuartusExecutables();
	// Without the Quartus executables the INI settings cannot be read, so init stops here with a
	// RuntimeException.
	if (qexec == null) {
	  throw new RuntimeException("Couldn't find quartus executable.  Is the QUARTUS_ROOTDIR environment variable set?");
	}
	// The same ReadINI instance feeds Tab1 and both conversion checks that take INI settings.
	ReadINI readIni = new ReadINI ( qexec, null );

        Tab2 tab2 = null;
        Tab3 tab3 = null;
	    Tab5 tab5 = null;

        // When this flag is false tab5 stays null, and each later use of tab5 is guarded by the
        // same flag.
        boolean is_new_timing_analysis_flow = (Boolean) m_module.getValue("new_timing_analysis_flow_in_gui", Boolean.class);


        // Must be assigned before Tab3 is constructed, because Tab3's constructor reads
        // PhyGUI.this.module.
        module = m_module;
        tab1 = new Tab1(m_module, this);
        tab2 = new Tab2(m_module);
	    if (is_new_timing_analysis_flow) 
	      tab5 = new Tab5(m_module);

        tab3 = new Tab3();

        tab1.initialise(readIni);
        tab2.initialise();
	    if (is_new_timing_analysis_flow) 
	      tab5.initialise();
        tab3.initialise();

        // Pages appear in the order added, so Board Settings, when present, sits between PHY
        // Settings and Controller Interface Settings.
        addPanel("Memory Settings", tab1.getPanel());
        addPanel("PHY Settings", tab2.getPanel());
	    if (is_new_timing_analysis_flow)
	      addPanel("Board Settings", tab5.getPanel());
        addPanel("Controller Interface Settings", tab3.getPanel());

        enableSummaryPage(true);
        setIPType(MWGUIBaseClass.EIPType.MEGAFUNCTION);
        enableMegacoreSimulationPage(true);
        super.init(m_module);

	// Convert to AFI Protocol by default	
	PhyGUI.forceConversionAFI(module,readIni,false);
	
	// Upgrade user to QDR UniPHY.
	PhyGUI.forceConversionQDR(module, readIni);
    // Upgrade user to DDR(2/3) UniPHY.
    PhyGUI.forceConversionUniPHY(module);
    // Runs after the conversion checks, so Tab1's filters see any values those checks changed,
    // such as phy_if_type_afi.
    updateGuiFilters();
    
    // set variation file is no longer a new variant
    module.setValue("new_variant",false);
    }
    
    @Override
    public void setPreferences(String prefs) {
	super.setPreferences(prefs);
	Map<String, String> userPreferences = new HashMap<String, String>();
	// Expects prefs shaped like "{device_speed=2, other=x}". The first and last characters are
	// stripped, then the rest is split on ", " and then on "=". An entry with no value, such as
	// the one empty entry of "{}", is passed over.
	prefs = prefs.substring(1);
	// prefs needs at least two characters; with one, the first substring leaves an empty string
	// and this call throws StringIndexOutOfBoundsException.
	prefs = prefs.substring(0, prefs.length()-1);
	String[] parts = prefs.split(", ");
	for (String part : parts) {
	    // Only the text between the first and second "=" is kept, so "a=b=c" stores a mapped to b.
	    String[] entry = part.split("=");
	    if (entry.length > 1)
	        userPreferences.put(entry[0], entry[1]);
	}	
	// apply quartus preferences to gui
	// speed grade
	if ((userPreferences.get("device_speed") != null) && module.getValue("new_variant", Boolean.class)) {
		// Clearing new_variant here means the speed grade is taken from preferences at most once
		// per variant.
		module.setValue("new_variant", false);
	    module.setValue("speed_grade", userPreferences.get("device_speed"));
	}	
    }
    
    /**
     * Does nothing before init has created tab1.
     */
    public void updateGuiFilters() {
        if (tab1 != null) {
            tab1.updateGuiFilters();
        }
    }
    

    /**
     * Returns at once for QDR2 or QDR2P memory or when AFI is already on. Otherwise, if the INI
     * does not enable non-AFI, it asks the user whether to upgrade. Yes sets phy_if_type_afi to
     * true; any other answer leaves the module unchanged. controller only changes the wording of
     * the message.
     */
    static public void forceConversionAFI(IModule module, ReadINI readIni, boolean controller) {

      // parseBoolean yields false for anything but "true" in any case, so a missing value counts
      // as non-AFI.
      boolean afi = Boolean.parseBoolean(module.getValueString("phy_if_type_afi"));

      EMemoryType memType = EMemoryType.fromString( module.getValueString("mem_if_memtype") );
      String memtypeString = module.getValue("mem_if_memtype", String.class);

      if ( (memType == EMemoryType.QDR2) || (memType == EMemoryType.QDR2P) || (afi) ) {
        return;
      } 

        /* Convert to AFI Protocol by default */
        String ipname = "ALTMEMPHY";
      	if (controller) {
        	ipname = "Controller";
      	}
        if( !readIni.isNonAfiEnabled() ) {

            String message = "This " + memtypeString + " " + ipname +  " design uses the non-AFI "+ ipname + " Protocol.\nAltera recommends you upgrade your design to use the AFI option.\nUpgrade design to use AFI?" ;
            
            int answer = JOptionPane.showConfirmDialog(null, message, "ALTMEMPHY Info", JOptionPane.YES_NO_OPTION);
            
            if (answer == JOptionPane.YES_OPTION) {
		          module.setValue("phy_if_type_afi", true);
            } 
        }

	return;

    }


    /**
     * Acts only on QDR2 or QDR2P memory when the INI does not enable QDR. Yes sets the static
     * LocalInterfaceSettings.user_wants_qdr flag, which is visible process-wide. No, or closing
     * the dialog, which returns CLOSED_OPTION rather than YES_OPTION, shows a pointer to the new
     * IP and ends the whole JVM with status 1.
     */
    static public void forceConversionQDR(IModule module, ReadINI readIni) {

        EMemoryType memType = EMemoryType.fromString(module.getValueString("mem_if_memtype"));
        String memtypeString = module.getValue("mem_if_memtype", String.class);

        if ((memType != EMemoryType.QDR2) && (memType != EMemoryType.QDR2P)) {
            return;
         }

        if (!readIni.isQDREnabled()) {
            
            String message = "Support for " + memtypeString + " in the ALTMEMPHY Megafunction has been superseded by the QDRII UniPHY IP.\nAltera recommends you upgrade your design to use the UniPHY IP to take advantage of the improved feature set.\nSelect YES to continue using ALTMEMPHY, or NO to exit the wizard.";
            int answer = JOptionPane.showConfirmDialog(null, message, "ALTMEMPHY Info", JOptionPane.YES_NO_OPTION);
            
            if (answer == JOptionPane.YES_OPTION) {
		          LocalInterfaceSettings.user_wants_qdr = true;
            } 
            else {
                message = "The new \"QDRII UniPHY\" IP can be found in the Mega-Wizard Plug-in manager (Interfaces > Memory Controllers)";
                JOptionPane.showMessageDialog(null, message);
                System.exit(1);
            }
        }
    }
    
    /**
     * Prompts only for a new variant on a Stratix III family device with DDR2 or DDR3 memory.
     * "Exit" is option 0 and the default, and choosing it ends the JVM. Choosing "Continue" (1) or
     * closing the dialog (-1) carries on.
     */
    static public void forceConversionUniPHY(IModule module) {

        // Offer upgrade to UniPHY for new DDR2/DDR3 variants on Stratix III family devices
        IDeviceFamily.EDeviceFamily family = DeviceFamilyTool.valueOf(module.getValue("family", String.class));        
        EMemoryType memType = EMemoryType.fromString(module.getValueString("mem_if_memtype"));
    	Boolean is_new_variant = module.getValue("new_variant", Boolean.class);
        if ( is_new_variant && DeviceFamilyTool.isStratix3Family(family)) {
            if ( (memType == EMemoryType.DDR2) || (memType == EMemoryType.DDR3)) {
                String message = "Support for this family in the ALTMEMPHY Megafunction has been superceded by the UniPHY IP.\nAltera recommends you upgrade your design to use the UniPHY IP to take advantage of the improved feature set.\nSelect EXIT to exit the wizard so you can build your IP with the newer UniPHY-based IP.\nSelect CONTINUE if you have a requirement to use the older ALTMEMPHY variant.";
                String[] possibleValues = { "Exit", "Continue" };
                int answer = JOptionPane.showOptionDialog(null, message, "ALTMEMPHY Info", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, possibleValues, possibleValues[0]);                                           
            
                if (answer == 0) {
                    message = "The new \"UniPHY\" IP can be found in the MegaWizard Plug-In Manager (Interfaces > Memory Controllers)";
                    JOptionPane.showMessageDialog(null, message);
                    System.exit(1);
                }
                }
            }
        }

    /**
     * The "Controller Interface Settings" page: the local interface settings of this GUI's module.
     */
    class Tab3 extends ParameterPage {

        /**
         * Must be constructed after init has assigned module, or the page would be built on a null
         * module.
         */
        Tab3() {
            super(PhyGUI.this.module);
        }

        /**
         * Builds one row set from the parameters that parametersOf derives from
         * LocalInterfaceSettings, then calls refresh once the rows exist.
         */
        void initialise() {
            addRows(parametersOf(LocalInterfaceSettings.class));
            refresh();
        }
    }
}
