/*
 * Builds the parameter group for a memory interface's local-side and controller settings, then
 * checks and repairs those settings against each other. The constructor registers each parameter
 * with a default. Some parameters override isEnabled to read other module values at call time,
 * mostly through isDDRxMode. Others override getLegalRanges to list the only values allowed.
 * validate reads the module, writes back corrected values with setValue, and reports warnings,
 * info and errors through the logger. The static helpers are shared by the enablement rules and by
 * validate.
 */
package com.torrazo.parameters;

import altera.util.EMemoryType;
import altera.util.Utils;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleSetInitialParameterValues;
import com.torrazo.imodule.NewXModel;
import com.torrazo.parameters.types.AddressMapping;

import java.util.ArrayList;
import java.util.List;

public class LocalInterfaceSettings extends ParameterGroup
{
	/**
	 * Serves both as the default of ctl_latency and as the threshold in validate: any other value
	 * gets a timing warning, and a value below it with ECC on is an error.
	 */
	private final int DEFAULT_LATENCY = 5;

	// check if controller is using AFI mode 
	public static boolean isAfiModeEnabled(IModule module)
	{		
		// Boolean.parseBoolean gives true only for the text "true" in any letter case; every other
		// string, null included, gives false.
		return Boolean.parseBoolean(module.getValueString("phy_if_type_afi"));	
	}
	
	// check if user is allow to choose between AFI and non AFI protocol
	public static boolean isUserAllowedToChooseAfi(IModule module)
	{	
		// Starts true and can only be switched off. Example: DDR3 gives false; DDR2 under
		// altmemphy gives true; DDR2 under altmemddr2 with controller_type ddrx_ctl gives false.
		boolean user_allowed_to_choose_afi = true;
		EMemoryType memType = EMemoryType.fromString(module.getValueString("mem_if_memtype"));
		String wizard = module.getElementClass().getName();
			
		// Any memory type other than DDR or DDR2, QDR2 included, removes the choice outright.
		if (memType!=EMemoryType.DDR && memType!=EMemoryType.DDR2)
			user_allowed_to_choose_afi = false;
		else if (wizard.equalsIgnoreCase("altmemddr") || wizard.equalsIgnoreCase("altmemddr2") || wizard.equalsIgnoreCase("altmemddr3"))
			if (isDDRxMode(module))
				user_allowed_to_choose_afi = false; // ddrx only support afi 
		
		return user_allowed_to_choose_afi;		
	}
		
	// check if it is ddrx high performance controller 
	public static boolean isDDRxMode(IModule module)
	{
		// The match ignores case, so "DDRX_CTL" also selects the ddrx controller.
		if (module.getValueString("controller_type").equalsIgnoreCase("ddrx_ctl"))
			return true;
		return false;
	}
	
	public static boolean user_wants_qdr = false;
	
	/**
	 * Parameters are registered in this order through addParameter. The isEnabled overrides read
	 * parent.module when they are called, so they follow the module's current values rather than
	 * the values at construction.
	 */
	public LocalInterfaceSettings(IModule module) {
		super(module);
		
		//slide1
		addParameter(new Parameter<Boolean>("ctl_ecc_en", "Enable Error Code Correction", false));
		
		// Enabled only when tool_context, stored as text, equals the name() of the builder-tool
		// enum constant, ignoring case.
		addParameter(new Parameter<Boolean>("clk_source_sharing_en", "Enable the sharing of the pll clock in the case of a multi-ddr system", false){
			public boolean isEnabled() {
				String tool_context = parent.module.getValueString("tool_context");
				if(tool_context.equalsIgnoreCase(IModuleSetInitialParameterValues.EToolContext.SOPC_BUILDER.name())) {
					return true;
				}

				return false;
			}
		});
		
		addParameter(new Parameter<String>("ref_clk_source", "Reference clock source", ""));
		
		addParameter(new Parameter<String>("shared_sys_clk_source", "Sysclk source from DDR SDRAM clock-master. Only valid when clock source sharing is enabled", ""));

		addParameter(new Parameter<Boolean>("user_refresh_en", "Enable User-Controlled Memory Refreshes", false));

		
		//slide2
		addParameter(new Parameter<Boolean>("local_if_type_avalon", "Enable Avalon Memory Mapped Interface", true){
			// Two cases: non-altmemphy wizards disable the choice only for the ddrx controller.
			// altmemphy disables it for QDR2 and QDR2P and whenever AFI mode is on. The wizard
			// name is compared case-sensitively here.
			@Override
			public boolean isEnabled() {
				if (!parent.module.getElementClass().getName().equals("altmemphy"))
				{			
					if (isDDRxMode(parent.module)) // for ddrx, always use avalon
						return false;
					return true;	
				} else
				{
					EMemoryType memType = EMemoryType.fromString(parent.module.getValueString("mem_if_memtype"));
					if (memType.equals(EMemoryType.QDR2) || memType.equals(EMemoryType.QDR2P))
						return false;
					else
						return !isAfiModeEnabled(parent.module); // for afi mode, always use avalon
				}
			  }				
		});
		
		addParameter(new Parameter<Boolean>("phy_if_type_afi", "The user request for AFI", true){
			@Override
			public boolean isEnabled() {
				// Enabled exactly when isUserAllowedToChooseAfi allows the choice; when it does
				// not, validate forces the value instead.
				return (isUserAllowedToChooseAfi(parent.module));
			  }
		});
												
		// With this default, isDDRxMode is true until the user changes the controller
		// architecture.
		addParameter(new Parameter<String>("controller_type", "Controller architecture", "ddrx_ctl"));
		
		addParameter(new Parameter<IModuleSetInitialParameterValues.EToolContext>("tool_context", "Builder Tool", IModuleSetInitialParameterValues.EToolContext.STANDALONE));

		addParameter(new Parameter<Boolean>("qsys_mode", "QSYS Mode", false));				
		
		addParameter(new Parameter<Boolean>("ctl_autopch_en", "Enable Automatic Prechange", false));
		
		addParameter(new Parameter<Boolean>("ctl_self_refresh_en", "Enable Self Refresh", false));
		
		//slide 3
		addParameter(new Parameter<Boolean>("ctl_powerdn_en", "Enable Powerdown requests", false){
			public boolean isEnabled() {
				if (isDDRxMode(parent.module)) {
					return false;
				}

				return true;
			}
		});

		addParameter(new Parameter<Boolean>("ctl_autopch_en", "Enable Auto-Precharge Control", false){
			public boolean isEnabled() {
				if (isDDRxMode(parent.module)) {
					return false;
				}

				return true;
			}
		});

		// Needs both the ddrx controller and ctl_ecc_en. Short-circuit && means the ECC flag is
		// read and unboxed only when ddrx mode holds.
		addParameter(new Parameter<Boolean>("ctl_auto_correct_en", "Enable auto correction", false){
			public boolean isEnabled() {
				if (isDDRxMode(parent.module) && parent.module.getValue("ctl_ecc_en", Boolean.class)) {
					return true;
				}
				return false;
			}
		});
						
		addParameter(new Parameter<Boolean>("ctl_hrb_en", "Enable half rate bridge", false){
			public boolean isEnabled() {
				// The bridge is offered only when the local data rate is not "HALF", ignoring
				// case; validate also forces it off at half rate.
				if (isDDRxMode(parent.module) && !parent.module.getValueString("local_if_drate").equalsIgnoreCase("HALF")) {
					return true;
				}

				return false;
			}
		});

		addParameter(new Parameter<Boolean>("auto_powerdn_en", "Enable auto power down control", false){
			public boolean isEnabled() {
				if (isDDRxMode(parent.module)) {
					return true;
				}

				return false;
			}
		});

		// Depends on auto_powerdn_en; validate resets the cycle count to 0 whenever that flag is
		// off.
		addParameter(new Parameter<Integer>("auto_powerdn_cycles", "Auto power down cycles", 0){
			public boolean isEnabled() {
				if (isDDRxMode(parent.module) && parent.module.getValue("auto_powerdn_en", Boolean.class)) {
					return true;
				}
				return false;
			}
		});

		
		//slide 4
		addParameter(new Parameter<Boolean>("csr_en", "Enable configuration and status register interface", false){
			public boolean isEnabled() {
				if (isDDRxMode(parent.module)) {
					return true;
				}

				return false;
			}
		});

		// Legal values are the single-point ranges 0, 2, 4, 6 and 8; the default 4 is one of them.
		// validate uses this depth as the lower bound for ctl_dynamic_bank_num.
		addParameter(new DiscreteRangeParameter<Integer>("ctl_lookahead_depth", "Command queue look ahead depth", Integer.class) {
			@Override
			public Integer getDefaultValue() {
				return 4;
			}

			@Override
			public List<IParameterDescriptor.Range<Integer>> getLegalRanges() {
        List<IParameterDescriptor.Range<Integer>> legalRanges = new ArrayList<IParameterDescriptor.Range<Integer>>();

        legalRanges.add(new ArbitraryRange(0, 0));
				legalRanges.add(new ArbitraryRange(2, 2));
				legalRanges.add(new ArbitraryRange(4, 4));
				legalRanges.add(new ArbitraryRange(6, 6));
				legalRanges.add(new ArbitraryRange(8, 8));

				return legalRanges;
			}

			@Override
			public boolean isEnabled() {
				if (isDDRxMode(parent.module)) {
					return true;
				}

				return false;
			}
		});

		addParameter(new DiscreteRangeParameter<Integer>("max_local_size", "Maximum burstcount", Integer.class) {
			@Override
			public Integer getDefaultValue() {
				return 4;
			}

			@Override
			public List<IParameterDescriptor.Range<Integer>> getLegalRanges() {
				List<IParameterDescriptor.Range<Integer>> legalRanges = new ArrayList<IParameterDescriptor.Range<Integer>>();

				// powers of two only
				final int MAXIMUM_ALLOWED = 64;
				// i & (i-1) is zero exactly when a positive i is a power of two. Example: i=8
				// gives 8&7=0 and is kept; i=6 gives 6&5=4 and is skipped. The legal values are
				// therefore 1, 2, 4, 8, 16, 32 and 64.
				for (int i = 1; i <= MAXIMUM_ALLOWED; i++) {
					if ((i & (i-1)) == 0) legalRanges.add(new ArbitraryRange(i, i));
				}
				
				return legalRanges;
			}

			@Override
			public boolean isEnabled() {
				if (isDDRxMode(parent.module)) {
					return true;
				}

				return false;
			}
		});

		addParameter(new Parameter<Boolean>("multicast_wr_en", "Multicast write control enabled", false){
			public boolean isEnabled() {
				// Offered only for ddrx with ECC off and more than one chip select
				// (mem_if_cs_width > 1); validate clears it under the opposite conditions.
				if (isDDRxMode(parent.module) && !parent.module.getValue("ctl_ecc_en", Boolean.class) && parent.module.getValue("mem_if_cs_width", Integer.class) > 1) {
					return true;
				}

				return false;
			}
		});
		
		// Only two mapping orders are legal; both put the chip select first and the column last.
		addParameter(new DiscreteRangeParameter<AddressMapping>("mem_addr_mapping", "Memory address mapping scheme", AddressMapping.class) {
			@Override
			public AddressMapping getDefaultValue() {
				return AddressMapping.CHIP_ROW_BANK_COL;
			}

			@Override
			public List<IParameterDescriptor.Range<AddressMapping>> getLegalRanges() {
				List<IParameterDescriptor.Range<AddressMapping>> legalRanges = new ArrayList<IParameterDescriptor.Range<AddressMapping>>();
				
				legalRanges.add(new ArbitraryRange<AddressMapping>(AddressMapping.CHIP_ROW_BANK_COL, AddressMapping.CHIP_ROW_BANK_COL));
				legalRanges.add(new ArbitraryRange<AddressMapping>(AddressMapping.CHIP_BANK_ROW_COL, AddressMapping.CHIP_BANK_ROW_COL));
				
				return legalRanges;
			}

			@Override
			public boolean isEnabled() {
				if (isDDRxMode(parent.module)) {
					return true;
				}

				return false;
			}
		});

		// Only 4 and 5 are legal, and the default is DEFAULT_LATENCY (5).
		addParameter(new DiscreteRangeParameter<Integer>("ctl_latency", "Controller latency", Integer.class) {
			@Override
			public Integer getDefaultValue() {
				return DEFAULT_LATENCY;
			}

			@Override
			public List<IParameterDescriptor.Range<Integer>> getLegalRanges() {
        List<IParameterDescriptor.Range<Integer>> legalRanges = new ArrayList<IParameterDescriptor.Range<Integer>>();

				legalRanges.add(new ArbitraryRange(4, 4));
				legalRanges.add(new ArbitraryRange(5, 5));

				return legalRanges;
			}

			@Override
			public boolean isEnabled() {
				if (isDDRxMode(parent.module)) {
					return true;
				}

				return false;
			}
		});

		addParameter(new Parameter<Boolean>("ctl_dynamic_bank_allocation", "Dynamic bank allocation enabled", false){
			public boolean isEnabled() {
				if (isDDRxMode(parent.module)) {
					return true;
				}

				return false;
			}
		});

		// The default of 4 is checked in validate against the range from max(1, lookahead depth)
		// to 16, but only while dynamic bank allocation is on.
		addParameter(new Parameter<Integer>("ctl_dynamic_bank_num", "Number of banks to track", 4){
			public boolean isEnabled() {
				if (isDDRxMode(parent.module) && parent.module.getValue("ctl_dynamic_bank_allocation", Boolean.class)) {
					return true;
				}
				return false;
			}
		});

		addParameter(new Parameter<Boolean>("burst_merge_en", "Enabled burst merging", false){
			public boolean isEnabled() {
				if (isDDRxMode(parent.module)) {
					return true;
				}

				return false;
			}
		});
		
	}

	/**
	 * Returns false when the ECC width, ECC latency, bank-tracking range or DDR/DDR2 burst-length
	 * check fails; the other messages are only logged. It also rewrites module values. The
	 * controller-specific rewrites run before the AFI forcing, and later checks read the rewritten
	 * values.
	 */
	public boolean validate(IMessageLogger logger) {
		boolean result = true;

		boolean isDDRx = isDDRxMode(module);
		boolean avalon = Boolean.parseBoolean(module.getValueString("local_if_type_avalon"));
		String memtypeString = module.getValue("mem_if_memtype", String.class);
		EMemoryType memType = EMemoryType.fromString(module.getValueString("mem_if_memtype"));
		String wizardName = module.getElementClass().getName();
		
		// Only a warning, and only under the builder-tool context; result is left unchanged.
		if (module.getValue("local_if_type_avalon", Boolean.class).equals(false)) {
			if (module.getValue("tool_context", IModuleSetInitialParameterValues.EToolContext.class).equals(IModuleSetInitialParameterValues.EToolContext.SOPC_BUILDER)) {												
				String err = "To create a functional SOPC Builder system, you must select an Avalon Memory-Mapped interface.";
				Utils.warning(logger, module, err);
			}
		}

		// The three controller wizards get corrective rewrites and ECC width rules that depend on
		// the controller type. Any other wizard, such as altmemphy, gets only the 72-bit ECC
		// check.
		if (wizardName.equalsIgnoreCase("altmemddr") || wizardName.equalsIgnoreCase("altmemddr2") || wizardName.equalsIgnoreCase("altmemddr3"))
		{
			if (isDDRx) 
			{
				// Add avalon for ddrx
				if (!avalon)
					module.setValue("local_if_type_avalon", true);								
				
				// Clears auto-correction when ECC is off, mirroring the isEnabled rule of
				// ctl_auto_correct_en.
				if (!module.getValue("ctl_ecc_en", Boolean.class) && module.getValue("ctl_auto_correct_en", Boolean.class)) {
					module.setValue("ctl_auto_correct_en", false);
				}

				// Powerdown requests and auto-precharge are disabled in the UI for ddrx, so any
				// value left set is cleared here.
				if (module.getValue("ctl_powerdn_en", Boolean.class)) {
					module.setValue("ctl_powerdn_en", false);
				}

				if (module.getValue("ctl_autopch_en", Boolean.class)) {
					module.setValue("ctl_autopch_en", false);
				}

				// Only the cycle count is reset; auto_powerdn_en itself is left as the user set
				// it.
				if (!module.getValue("auto_powerdn_en", Boolean.class)) {
					module.setValue("auto_powerdn_cycles", 0);
				}

				// Clears multicast writes when there is at most one chip select or ECC is on, the
				// inverse of its enablement rule.
				if (module.getValue("multicast_wr_en", Boolean.class) && (module.getValue("mem_if_cs_width", Integer.class) <= 1 || module.getValue("ctl_ecc_en", Boolean.class))) {
					module.setValue("multicast_wr_en", false);
				}

				if (module.getValueString("local_if_drate").equalsIgnoreCase("HALF")) {
					module.setValue("ctl_hrb_en", false);
				}

				// Check if ctl_latency is set to a value other than 5 - this is not officially supported, but we will allow it
				int clat = module.getValue("ctl_latency", Integer.class);
				// Only a warning; result is unaffected, so latency 4 passes unless ECC is on.
				if (clat!=DEFAULT_LATENCY) {
					String tmp = "Timing closure may not be achievable if Controller Latency is set to " + clat + ".";
					Utils.warning(logger, module, tmp);
				}

				// With ECC enabled, a ctl_latency below the default of 5 is not supported.
				if (module.getValue("ctl_ecc_en", Boolean.class) && module.getValue("ctl_latency", Integer.class) < DEFAULT_LATENCY) {
					String tmp = "Error detection and correction logic is not supported with a controller latency of " + module.getValue("ctl_latency", Integer.class) + ".";
					Utils.error(logger, module, tmp);
					result = false;	
				}

				// Check that ctl_dynamic_bank_num is valid for the given ctl_lookahead_depth.
				Integer lookaheadDepth = module.getValue("ctl_lookahead_depth", Integer.class);
				Integer numBanksTrack = module.getValue("ctl_dynamic_bank_num", Integer.class);
				// minBanks is max(1, lookaheadDepth). Example: depth 0 gives 1; depth 6 gives 6,
				// so tracking 4 banks fails while 6 to 16 pass.
				int minBanks = 1 < lookaheadDepth ? lookaheadDepth : 1;
				int maxBanks = 16;

				if(module.getValue("ctl_dynamic_bank_allocation", Boolean.class) && (numBanksTrack < minBanks || numBanksTrack > maxBanks)) {
					String tmp = "Number of banks to track of " + numBanksTrack + " is not supported. For a command queue look-ahead depth of " + lookaheadDepth + ", the minimum is " + minBanks + " banks and maximum is " + maxBanks + " banks.";
					Utils.error(logger, module, tmp);
					result = false;	
				}

			} 
			else 
			{
				// Without ddrx, the ddrx-only options are cleared unconditionally. auto_powerdn_en
				// and its cycle count are touched only when the flag is set.
				module.setValue("ctl_auto_correct_en", false);
				module.setValue("csr_en", false);
				module.setValue("ctl_hrb_en", false);
				module.setValue("multicast_wr_en", false);
				module.setValue("ctl_dynamic_bank_allocation", false);

				if (module.getValue("auto_powerdn_en", Boolean.class)) {
					module.setValue("auto_powerdn_en", false);
					module.setValue("auto_powerdn_cycles", 0);
				}

				// Display recommendation message if the controller_type is not ddrx
				String tmp = "This design uses the " + memtypeString + " High Performance Controller architecture. ";
				tmp += "Altera recommends that all designs upgrade to the High Performance Controller II architecture.";
				Utils.warning(logger, module, tmp);

				tmp = "To use the new High Performance Controller II architecture, please proceed to the Controller Settings tab and change the Controller Architecture option.";
				Utils.info(logger, module, tmp);
			}

			// With ctl_ecc_en, ddrx needs a memory width that is a multiple of 40 or 72 bits
			if (isDDRx) {
				// Both remainders are computed, but they matter only with ECC on. Example: width
				// 80 passes (80%40=0), 144 passes (144%72=0), and 64 fails both and is an error.
				int div72 = module.getValue("mem_if_dwidth", Integer.class) % 72; 
				int div40 = module.getValue("mem_if_dwidth", Integer.class) % 40; 
				
				if (module.getValue("ctl_ecc_en", Boolean.class) && div72 != 0 && div40 != 0) {
					String tmp = "Error detection and correction logic requires a memory interface width that is a multiple of 40 or 72 bits. Click \"Modify Parameters\" in \"Memory Settings\" page to change the memory interface width.";
					Utils.error(logger, module, tmp);
					result = false;
				}	
			}
			else
			{
				// Check if local_if_datawidth is multiple of 72 and if user enable ctl_ecc_en, need to be 72 bits interface
				if (module.getValue("ctl_ecc_en", Boolean.class).equals(true)) {				
					// Non-ddrx controllers accept only multiples of 72: 72 and 144 pass, while 80
					// fails even though ddrx would accept it.
					if ((module.getValue("mem_if_dwidth", Integer.class)%72)!=0) {
						String tmp = "Error detection and correction logic requires a memory interface width that is a multiple of 72 bits. Click \"Modify Parameters\" in \"Memory Settings\" page to change the memory interface width.";
						Utils.error(logger, module, tmp);
						result = false;
					}
				}
			}
		}
		else
		{
			// Check if local_if_datawidth is multiple of 72 and if user enable ctl_ecc_en, need to be 72 bits interface
			if (module.getValue("ctl_ecc_en", Boolean.class).equals(true)) {				
				// The same 72-bit rule for wizards outside the three controller names.
				if ((module.getValue("mem_if_dwidth", Integer.class)%72)!=0) {
					String tmp = "Error detection and correction logic requires a memory interface width that is a multiple of 72 bits. Click \"Modify Parameters\" in \"Memory Settings\" page to change the memory interface width.";
					Utils.error(logger, module, tmp);
					result = false;
				}
			}
		}


		// if the user may not choose, force afi to match the configuration
		String family_string = module.getValue("family", String.class);
		// The resolved family feeds both the DDR3 leveling message and the DDR3 DIMM check below.
		IDeviceFamily.EDeviceFamily family = Utils.deviceFamilyFromAnything(family_string);
		boolean is_user_allowed_to_choose_afi = isUserAllowedToChooseAfi(module);
		boolean afi = Boolean.parseBoolean(module.getValueString("phy_if_type_afi"));
		// Forcing happens only when isUserAllowedToChooseAfi is false. Controller wizards only
		// ever set AFI to true, for ddrx or DDR3. Other wizards set it to true for DDR3 and to
		// false otherwise. Example: altmemphy with QDR2 and AFI on is switched off.
		if (!is_user_allowed_to_choose_afi) 
		{
			if (wizardName.equalsIgnoreCase("altmemddr") || wizardName.equalsIgnoreCase("altmemddr2") || wizardName.equalsIgnoreCase("altmemddr3")) 
			{
				if (!afi && (isDDRx || memType.equals(EMemoryType.DDR3)))
					module.setValue("phy_if_type_afi", true);
			} else 
			{
				if (!afi && memType.equals(EMemoryType.DDR3))
					module.setValue("phy_if_type_afi", true);
				else if (afi && !memType.equals(EMemoryType.DDR3))
					module.setValue("phy_if_type_afi", false);
			}
		}			
		// re-read afi, it may have been changed above
		afi = Boolean.parseBoolean(module.getValueString("phy_if_type_afi"));				
		boolean levelling = module.getValue("levelling", Boolean.class);		
		// The cast requires the module to be a NewXModel instance; any other IModule
		// implementation throws ClassCastException here.
		NewXModel module_local = (NewXModel) module;
		module_local.readINI.isStratix3Ddr3NonLevellingAfiSequencerAllowed();            
		if (afi) {                        
			// Both branches only log info and never affect result.
			if (levelling) {
				String tmp = "The design uses the " + memtypeString + " AFI sequencer with leveling when targeting a " + memtypeString + " DIMM configuration. ";
				tmp += "To use the " + memtypeString + " sequencer without leveling for a " + memtypeString + " component interface, you must select \"Discrete Device\" as the memory format.";
				Utils.info(logger, module, tmp);
			} else {
				if (memType == EMemoryType.DDR3 && family != IDeviceFamily.EDeviceFamily.ARRIAII) {
					String tmp = "The design uses the " + memtypeString + " AFI sequencer for " + memtypeString + " without leveling configurations. ";
					tmp += "If you require leveling functionality for " + memtypeString + " components with a board layout like a DIMM or an actual " + memtypeString + " DIMM, you must select \"Unbuffered DIMM\" as the memory format.";
					Utils.info(logger, module, tmp);
				}
			}

			// Validate that the user has selected 10 for the Precharge address bit for AFI DDR/DDR2.
			if (memType == EMemoryType.DDR || memType == EMemoryType.DDR2) {
				// The value is unboxed into an int. A mismatch is logged as an error, but result
				// is not set false here.
				int pchaddr_bit = module.getValue("mem_if_pchaddr_bit", Integer.class);
				if (pchaddr_bit != 10) {
					String tmp = "Precharge address bit value of \"" + pchaddr_bit + "\" is not supported by the AFI sequencer. Click \"Modify Parameters\" in \"Memory Settings\" page to select \"10\" as the precharge address bit."; 
					Utils.error(logger, module, tmp);					
				}
			}
		}
		else if (memType == EMemoryType.DDR || memType == EMemoryType.DDR2) {
			// The label is "ALTMEMPHY" only for the altmemphy wizard (ignoring case); for any
			// other wizard it is "Controller".
			String ipname = "ALTMEMPHY";
			if (!module.getElementClass().getName().equalsIgnoreCase("altmemphy"))
				ipname = "Controller";
			
			String sopc_extension = "";
			// The upgrade hint is appended only under the builder-tool context, using the same
			// name() comparison as clk_source_sharing_en.
			if (module.getValueString("tool_context").equalsIgnoreCase(IModuleSetInitialParameterValues.EToolContext.SOPC_BUILDER.name()))
				sopc_extension = " (Open Wizard GUI to upgrade)";

			String tmp = "This " + memtypeString + " " + ipname + " design uses the non-AFI " + ipname + " Protocol. Altera recommends you upgrade your design to use the AFI option." + sopc_extension;
			Utils.warning(logger, module, tmp);
		}
		// DDR3 DIMM (leveling) configurations are not supported on Arria II
		String chip_or_dimm = module.getValue("chip_or_dimm", String.class);
		// Matches any memory format whose lowercased text contains "dimm", such as "Unbuffered
		// DIMM", but not "Discrete Device". It is logged as an error without changing result.
		if (family == IDeviceFamily.EDeviceFamily.ARRIAII && memType == EMemoryType.DDR3 && chip_or_dimm.toLowerCase().indexOf("dimm")!= -1) 
		{			
			String tmp = memtypeString + " is only supported in without leveling configurations for " + Utils.quartusDeviceName(family) + " devices. ";
			tmp += "Click \"Modify Parameters\" in \"Memory Settings\" page to select \"Discrete Device\" as the memory format.";
			Utils.error(logger, module, tmp);
		}
		
		// Only a warning; QDR2 and QDR2P designs still validate.
		if (memType == EMemoryType.QDR2 || memType == EMemoryType.QDR2P) {
			String tmp = "Support for " + memtypeString + " in the ALTMEMPHY Megafunction has been superseded by the QDRII UniPHY IP. Altera recommends you upgrade your design to use the UniPHY IP to take advantage of the improved feature set."; 
			Utils.warning(logger, module, tmp);				
		}

		// Throw error if burst length is set to 8 and this is not a supported configuration
		String gui_name = module.getElementClass().getName();
		String burst_length = module.getValueString("mem_bl");
		// mem_bl is compared as text, so only the exact string "8" triggers this check.
		if (burst_length.equals("8")) {
			if (memType.equals(EMemoryType.DDR) || memType.equals(EMemoryType.DDR2)) {
				// For DDR/DDR2 a burst length of 8 passes only for altmemphy (case-sensitive) with
				// AFI, or for a controller wizard with ddrx. Example: altmemddr2 with the older
				// controller and DDR2 logs an error and sets result false.
				if (!((gui_name.equals("altmemphy") && afi) || ((gui_name.equalsIgnoreCase("altmemddr") || gui_name.equalsIgnoreCase("altmemddr2") || gui_name.equalsIgnoreCase("altmemddr3")) && isDDRx))) {
					String tmp = "Burst length of 8 for DDR and DDR2 SDRAM is only supported for the ALTMEMPHY with the AFI and High Performance Controller II architecture. Click \"Modify Parameters\" in \"Memory Settings\" page to change the burst length.";
					Utils.error(logger, module, tmp);
					result = false;
				}
			}
		}

		// add a message to help the users in knowing about the correct resources used
		boolean clk_source_sharing_en = module.getValue("clk_source_sharing_en", Boolean.class);
		// True for any wizard class name containing lowercase "ddr", such as altmemddr2; altmemphy
		// does not match.
		boolean controller = module.getElementClass().getName().indexOf("ddr")!=-1;
		if(clk_source_sharing_en && controller){
			String slave = module.getName();
			String master = module.getValueString("shared_sys_clk_source");
			String msg = "After Quartus Compilation, check the \"PLL Usage\" report to make sure that the PLL outputs are merged correctly. Your master controller ("+master+")"
			+" should have two more PLL related clocks than your ("+slave+") controller (this report is in \"Compilation Report > Fitter > Resource Section\").";
			// Uses the overload without the module argument, so the message names the master and
			// slave controllers only through its own text.
			Utils.info(logger,msg);
		}
		
		
		return result;
	}
	
}
