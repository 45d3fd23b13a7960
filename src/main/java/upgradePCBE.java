public class upgradePCBE {

	private static final String kDefaultVersion = "9.2.1.000";
	private static M11Edit theM11Editor;
	private static Integer theNodeLevel;
	private static Integer theFeatureLevel;
	private static String theVersion;
	
	private upgradePCBE() {}

	public static void main(String args[]) throws Exception
	{
		// Write node level, feature level and version into m11.cfg.
		setKeyValues();
		theM11Editor = new M11Edit("m11.cfg");
		// Any exception stops the remaining writes and is not reported.
		try {
			theM11Editor.getUsernamePassword();
			theM11Editor.writeData("Picard.NodeLevel", theNodeLevel);
			theM11Editor.writeData("Picard.FeatureLevel", theFeatureLevel);
			theM11Editor.writeData("PicardComponent.VersionNum", theVersion);
		} catch (Exception eekz) {
			// Squelch list of exceptions
		}
	}
	
	private static void setKeyValues() {
		// tmp is fixed, so node level is always 1 here; "OEM" would give 3 and "25" would give 2.
		String tmp = "5";
		
		if (tmp.equalsIgnoreCase("OEM")) // OEM
		{
			theNodeLevel = new Integer(3);
		}
		else if (tmp.equalsIgnoreCase("25")) // 25-node
		{
			theNodeLevel = new Integer(2);
		}
		else // unlimited node
		{
			theNodeLevel = new Integer(1);
		}

	    // Also fixed, so feature level is always 2.
	    tmp = "DELUXE";

		if (tmp.equalsIgnoreCase("DELUXE"))
	    {
	    	theFeatureLevel = new Integer(2);
	    }
	    else
	    {
	    	theFeatureLevel = new Integer(1);
	    }
	    
	    // Use the Product.Version system property if it is set,
	    // else default to the current version.
	    String productVersion = System.getProperty("Product.Version");
	    // An empty property counts as unset.
	    if (productVersion != null && !productVersion.isEmpty())
	    {
	    	theVersion = productVersion;
	    }
	    else
	    {
	    	theVersion = kDefaultVersion;
	    }
	}
	
}
