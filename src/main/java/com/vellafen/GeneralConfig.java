package com.vellafen;

public class GeneralConfig
{
	public static final boolean    m_bMoga_Enabled = true;	// Enable/Disable Moga Support Here

	// NEVER EVER CHANGE THIS VALUE UNLESS YOU KNOW WHAT YOU ARE DOING
    public static final boolean    m_bIsInStoreHack       = false;  
    
    // Language settings for the app. If there is only a single language this is set to false
	public	static final boolean m_bHasMultilanguage = true; 
	
    /**
     * Allowed values for m_nDRMType.
     */
    public static final int        DRM_TYPE_NONE          = 0;
    public static final int        DRM_TYPE_GOOGLE        = 1;
    public static final int        DRM_TYPE_NOOK          = 2;
    public static final int        DRM_TYPE_VCAST         = 3;
    public static final int        DRM_TYPE_TMOBILE       = 4;
	
    /**
     * static final primitive constants are inlined into callers at compile time. Changing one
     * needs those callers recompiled.
     */
    public static final int m_nDRMType = DRM_TYPE_NONE;
    
    public static final int        m_nIAPType             = 0;
 
	
	// EAN of this app in the Nook store
	public static final String     m_pNookEan             = "YOUR_NOOK_EAN";

    public static final int m_nTMobileHC_MSISDN = 0;		
}
