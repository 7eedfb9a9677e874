package com.zaltero.sdk.common;

/**
 * Groups of integer codes. Values repeat across groups, so a code only has meaning together with
 * its group. Rotation code n means n × 90 degrees clockwise, for example 3 is 270, and 4 marks
 * unknown. Module rights run from none 0 through read 1 to write 2, and -1 is unknown. Zoom codes
 * cover 1 to 8 but are not declared in numeric order. Progress runs from error 0 through continue
 * 1 to finished 2.
 */
public class CommonDefines {
	/**
	 * Module name codes 0 and 1 overlap rights and rotations, so they belong only where a module
	 * name is expected.
	 */
	public static final int e_moduleNameStandard = 0;

	public static final int e_moduleNameAnnotation = 1;

	/** Unknown rotation. */
	public static final int e_rotationUnknown	 = 4;

	/** Module rights. */
	/** No right. */
	public static final int e_moduleRightNone         = 0; 
	/** Read right. */
	public static final int e_moduleRightRead         = 1; 
	/** Write right. */
	public static final int e_moduleRightWrite        = 2;
	/** Unknown module right. */
	public static final int e_moduleRightUnknown		= -1;	
	
    /** Rotate 0 degree clockwise. */
	public static final int e_rotation0    = 0;   
	/** Rotate 90 degree clockwise. */
	public static final int e_rotation90 = 1;   
	/** Rotate 180 degree clockwise. */
	public static final int e_rotation180 = 2;   
	/** Rotate 270 degree clockwise. */
	public static final int e_rotation270 = 3;   
	
    /** Progressive status. */
	/** Error occurs but process can be continued. */
	public static final int e_progressError		   = 0;
	/** Continue the process. */
	public static final int e_progressToBeContinued = 1;
	/** Process is finished. */
	public static final int e_progressFinished	   = 2;	
	
	/** Zoom types. */
	public static final int e_zoomFitBBox = 6;    
	/** Page is displayed fitting the width. */
	public static final int e_zoomFitBHorz = 7;    
	/** Page is displayed fitting the height. */
	public static final int e_zoomFitBVert = 8;   
	/** Page is displayed with the specified zoom. */
	public static final int e_zoomXYZ      = 1;  
	/** Page is displayed fitting the page. */
	public static final int e_zoomFitPage  = 2;   
	/** Page is displayed fitting the width. */
	public static final int e_zoomFitHorz  = 3;  
	/** Page is displayed fitting the height. */
	public static final int e_zoomFitVert  = 4; 
	/** Page is displayed with the specified zoom and relative rectangle position coordinates. */
	public static final int e_zoomFitRect  = 5; 
	
    /** Display modes. */
	/** The document is displayed as long pages and no interactive is supported. */
	public static final int e_displayUseNone		= 0;
	/** The document is displayed along with the navigation tree and no interactive is supported. */
	public static final int e_displayUseOutlines	= 1;
	/** The document is displayed along with thumbnails and no interactive is supported. */
	public static final int e_displayUseThumbs		= 2;
	/** The document is displayed in full screen and no interactive is supported. */
	public static final int e_displayFullScreen	= 3;
	/** The document is displayed along with layers and no interactive is supported. */
	public static final int e_displayUseOC			= 4;
	/** The document is displayed along with attachments and interactive is supported. */
	public static final int e_displayUseAttachment	= 5;
}
