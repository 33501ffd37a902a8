/*
 * Checks GS1 data written with parenthesized AIs against a table of AI codes, value regexes,
 * format hints and descriptions, which each instance loads once. split cuts the text at each
 * marker into AI objects. validate looks each code up, trims its value in place and matches it
 * against the regex. filter validates and then joins the AIs with the FNC1 special character in
 * place of parentheses, while concat rebuilds the parenthesized text. Codes without their own
 * entry fall back to a family key ending in 'n', such as 310n for 3103.
 */
package com.brabera.util.barcode.gs1;

import com.brabera.util.barcode.BarCodeException;
import com.brabera.util.barcode.generators.SpecialChars;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validator for GS1 compliance.
 */
public class GS1Validator {
    
	/**
	 * Captures 2 to 4 digits between parentheses: "(3103)" yields 3103, while "(1)" or "(12345)"
	 * is not a marker and stays part of the surrounding value text.
	 */
	private static final String AI_REGEX = "\\((\\d{2,4})\\)";
	/**
	 * Compiled once per instance; split creates a new Matcher from it on each call.
	 */
	Pattern pAI = Pattern.compile(AI_REGEX);
    /**
     * Maps an exact AI code, or a family key whose last character is 'n', to its InfoAI. Only the
     * constructor fills it.
     */
    private Hashtable<String, InfoAI> aiMap = new Hashtable<String, InfoAI>();

    public GS1Validator() {
		// Identical regex texts share one compiled Pattern, for example every \d{6} entry;
		// formatCache does the same for equal help and description strings.
		Hashtable<String, Pattern> patternCache = new Hashtable<String, Pattern>();
		Hashtable<String, String> formatCache = new Hashtable<String, String>();
    	// getAiInfoData builds a fresh array on each call, so each constructor run gets its own
    	// array.
    	String[] aiInfo = getAiInfoData();
    	// Reads the table four entries at a time. Its length must be a multiple of 4, or
    	// aiInfo[i+3] runs past the end and throws. A repeated AI key would replace the earlier
    	// entry.
    	for (int i = 0; i < aiInfo.length; i += 4) {
    		aiMap.put(aiInfo[i], 
			new InfoAI(
					getPattern(patternCache, aiInfo[i+1]),
					getStr(formatCache, aiInfo[i+2]),
					getStr(formatCache, aiInfo[i+3])));
        }
		// The caches matter only while the table is being built; each InfoAI keeps its own Pattern
		// reference.
		patternCache.clear();
    }

    // Entries of four: AI, value regex, format help, description
    private static final String[] getAiInfoData() {
        // Each regex is later matched against the whole value, so \d{6} needs exactly six digits
        // and .{1,20} needs 1 to 20 characters of any kind. Keys ending in 'n', such as 23n or
        // 310n, are reached only through the fallback in getInfoAI. The empty regex for 30 matches
        // only an empty value.
        return new String[] {
                "00",
                "\\d{18}",
                "18 digits",
                "Serial Shipping Container Code(SSCC-18)",

                "01",
                "\\d{14}",
                "14 digits",
                "Global Trade Item Number (GTIN), Shipping Container Code (SSCC-14)",

                "02",
                "\\d{14}",
                "14 digits",
                "Number of containers",

                "10",
                ".{1,20}",
                "1-20 alphanumeric",
                "Batch Number",

                "11",
                "\\d{6}",
                "6 digits: YYMMDD",
                "Production Date",

                "13",
                "\\d{6}",
                "6 digits: YYMMDD",
                "Packaging Date",

                "15",
                "\\d{6}",
                "6 digits: YYMMDD",
                "Sell by Date (Quality Control)",

                "17",
                "\\d{6}",
                "6 digits: YYMMDD",
                "Expiration Date",

                "20",
                "\\d{2}",
                "2 digits",
                "Product Variant",

                "21",
                ".{1,20}",
                "1-20 alphanumeric",
                "Serial Number",

                "22",
                ".{1,29}",
                "1-29 alphanumeric",
                "HIBCC Quantity, Date, Batch and Link",

                "23n",
                ".{1,19}",
                "1-19 alphanumeric",
                "Lot Number",

                "240",
                ".{1,30}",
                "1-30 alphanumeric",
                "Additional Product Identification",

                "250",
                ".{1,30}",
                "1-30 alphanumeric",
                "Second Serial Number",

                "30",
                "",
                "-",
                "Quantity Each",

                "310n",
                "\\d{6}",
                "6 digits",
                "Product Net Weight in kg",

                "311n",
                "\\d{6}",
                "6 digits",
                "Product Length/1st Dimension, in meters",

                "312n",
                "\\d{6}",
                "6 digits",
                "Product Width/Diameter/2nd Dimension, in meters",

                "313n",
                "\\d{6}",
                "6 digits",
                "Product Depth/Thickness/3rd Dimension, in meters",

                "314n",
                "\\d{6}",
                "6 digits",
                "Product Area, in square meters",

                "315n",
                "\\d{6}",
                "6 digits",
                "Product Volume, in liters",

                "316n",
                "\\d{6}",
                "6 digits",
                "Product Volume, in cubic meters",

                "320n",

                "\\d{6}",
                "6 digits",
                "Product Net Weight, in pounds",

                "321n",
                "\\d{6}",
                "6 digits",
                "Product Length/1st Dimension, in inches",

                "322n",
                "\\d{6}",
                "6 digits",
                "Product Length/1st Dimension, in feet",
                "323n",

                "\\d{6}",
                "6 digits",
                "Product Length/1st Dimension, in yards",

                "324n",
                "\\d{6}",
                "6 digits",
                "Product Width/Diameter/2nd Dimension, in inches",

                "325n",
                "\\d{6}",
                "6 digits",
                "Product Width/Diameter/2nd Dimension, in feet",

                "326n",
                "\\d{6}",
                "6 digits",
                "Product Width/Diameter/2nd Dimension, in yards",

                "327n",
                "\\d{6}",
                "6 digits",
                "Product Depth/Thickness/3rd Dimension, in inches",

                "328n",
                "\\d{6}",
                "6 digits",
                "Product Depth/Thickness/3rd Dimension, in feet",

                "329n",
                "\\d{6}",
                "6 digits",
                "Product Depth/Thickness/3rd Dimension, in yards",

                "330n",
                "\\d{6}",
                "6 digits",
                "Container Gross Weight (Kg)",

                "331n",
                "\\d{6}",
                "6 digits",
                "Container Length/1st Dimension (Meters)",

                "332n",
                "\\d{6}",
                "6 digits",
                "Container Width/Diameter/2nd Dimension (Meters)",

                "333n",
                "\\d{6}",
                "6 digits",
                "Container Depth/Thickness/3rd Dimension (Meters)",

                "334n",
                "\\d{6}",
                "6 digits",
                "Container Area (Square Meters)",

                "335n",
                "\\d{6}",
                "6 digits",
                "Container Gross Volume (Liters)",

                "336n",
                "\\d{6}",
                "6 digits",
                "Container Gross Volume (Cubic Meters)",

                "340n",
                "\\d{6}",
                "6 digits",
                "Container Gross Weight (Pounds)",

                "341n",
                "\\d{6}",
                "6 digits",
                "Container Length/1st Dimension, in inches",

                "342n",
                "\\d{6}",
                "6 digits",
                "Container Length/1st Dimension, in feet",

                "343n",
                "\\d{6}",
                "6 digits",
                "Container Length/1st Dimension in, in yards",

                "344n",
                "\\d{6}",
                "6 digits",
                "Container Width/Diamater/2nd Dimension, in inches",

                "345n",
                "\\d{6}",
                "6 digits",
                "Container Width/Diameter/2nd Dimension, in feet",

                "346n",
                "\\d{6}",
                "6 digits",
                "Container Width/Diameter/2nd Dimension, in yards",

                "347n",
                "\\d{6}",
                "6 digits",
                "Container Depth/Thickness/Height/3rd Dimension, in inches",

                "348n",
                "\\d{6}",
                "6 digits",
                "Container Depth/Thickness/Height/3rd Dimension, in feet",

                "349n",
                "\\d{6}",
                "6 digits",
                "Container Depth/Thickness/Height/3rd Dimension, in yards",

                "350n",
                "\\d{6}",
                "6 digits",
                "Product Area (Square Inches)",

                "351n",
                "\\d{6}",
                "6 digits",
                "Product Area (Square Feet)",

                "352n",
                "\\d{6}",
                "6 digits",
                "Product Area (Square Yards)",

                "353n",
                "\\d{6}",
                "6 digits",
                "Container Area (Square Inches)",

                "354n",
                "\\d{6}",
                "6 digits",
                "Container Area (Square Feet)",

                "355n",
                "\\d{6}",
                "6 digits",
                "Container Area (Suqare Yards)",

                "356n",
                "\\d{6}",
                "6 digits",
                "Net Weight (Troy Ounces)",

                "360n",
                "\\d{6}",
                "6 digits",
                "Product Volume (Quarts)",

                "361n",
                "\\d{6}",
                "6 digits",
                "Product Volume (Gallons)",

                "362n",
                "\\d{6}",
                "6 digits",
                "Container Gross Volume (Quarts)",

                "363n",
                "\\d{6}",
                "6 digits",
                "Container Gross Volume (Gallons)",

                "364n",
                "\\d{6}",
                "6 digits",
                "Product Volume (Cubic Inches)",

                "365n",
                "\\d{6}",
                "6 digits",
                "Product Volume (Cubic Feet)",

                "366n",
                "\\d{6}",
                "6 digits",
                "Product Volume (Cubic Yards)",

                "367n",
                "\\d{6}",
                "6 digits",
                "Container Gross Volume (Cubic Inches)",

                "368n",
                "\\d{6}",
                "6 digits",
                "Container Gross Volume (Cubic Feet)",

                "369n",
                "\\d{6}",
                "6 digits",
                "Container Gross Volume (Cubic Yards)",

                "37",
                "\\d{1,8}",
                "1-8 digits",
                "Number of Units Contained",

                "400",
                ".{1,29}",
                "1-29 alphanumeric",
                "Customer Purchase Order Number",

                "410",
                "\\d{13}",
                "13 digits",
                "Ship To/Deliver To Location Code (EAN13 or DUNS code) (Global Location Number)",
                "411",

                "\\d{13}",
                "13 digits",
                "Bill To/Invoice Location Code (EAN13 or DUNS code) (Global Location Number)",

                "412",
                "\\d{13}",
                "13 digits",
                "Purchase From Location Code (EAN13 or DUNS code) (Global Location Number)",

                "413",
                "\\d{13}",
                "13 digits",
                "Ship for, Deliver for, or Forward to Location Code (Global Location Number)",

                "414",
                "\\d{13}",
                "13 digits",
                "Identification of a physical location (Global Location Number)",

                "420",
                ".{1,9}",
                "1-9 alphanumeric",
                "Ship To/Deliver To Postal Code (Single Postal Authority)",

                "421",
                ".{4,12}",
                "4-12 alphanumeric",
                "Ship To/Deliver To Postal Code (Multiple Postal Authority)",

                "7001",
                ".{1,20}",
                "?",
                "NATO Stock Number (NSN)",

                "8001",
                "\\d{14}",
                "14 digits",
                "Roll Products - Width/Length/Core Diameter",

                "8002",
                ".{1,20}",
                "1-20 alphanumeric",
                "Electronic Serial Number (ESN) for Cellular Phone",

                "8003",
                "\\d{14}.{1,16}",
                "14 Digit UPC + 1-16 Alphanumeric Serial Number",
                "UPC/EAN Number and Serial Number of Returnable Asset",

                "8004",
                ".{1,30}",
                "1-30 Alphanumeric",
                "UPC/EAN Serial Identification",

                "8005",
                "\\d{6}",
                "6 digits",
                "Price per Unit of Measure",

                "8100",
                "\\d{6}",
                "6 digits",
                "Coupon Extended Code: Number System and Offer",

                "8101",
                "\\d{10}",
                "10 digits",
                "8101 Coupon Extended Code: Number System, Offer, End of Offer",

                "8102",
                "\\d{2}",
                "2 digits",
                "Coupon Extended Code: Number System preceded by 0",

                "8110",
                "\\d{21,66}",

                "21-66 digits",
                "Coupon",

                "90",
                ".{1,30}",
                "1-30 alphanumeric",
                "Mutually Agreed Between Trading Partners",

                "91",
                "\\d{20}",
                "2-digit service  code, 9-digit customer ID,  8-digit package ID plus 1 Mod10 check digit",
                "USPS services",
                "92",

                ".{1,30}",
                "1-30 alphanumeric",
                "Internal Company Codes",

                "93",
                ".{1,30}",
                "1-30 alphanumeric",
                "Internal Company Codes",

                "94",
                ".{1,30}",
                "1-30 alphanumeric",
                "Internal Company Codes",

                "95",
                ".{1,30}",
                "1-30 alphanumeric",
                "Internal Company Codes",

                "96",
                ".{1,30}",
                "1-30 alphanumeric",
                "Internal Company Codes",

                "97",
                ".{1,30}",
                "1-30 alphanumeric",
                "Internal Company Codes",

                "98",
                ".{1,30}",
                "1-30 alphanumeric",
                "Internal Company Codes",

                "99",
                ".{1,30}",
                "1-30 alphanumeric",
                "Internal Company Codes"
        };
    }
    
    /**
     * Returns the cached Pattern for this regex text, or compiles and caches it. A malformed regex
     * would throw PatternSyntaxException out of the constructor.
     */
    private static Pattern getPattern(Hashtable<String, Pattern> cache, String pattern) {
    	Pattern r = cache.get(pattern);
    	if (r == null) {
    		r = Pattern.compile(pattern);
    		cache.put(pattern, r);
    	}
    	return r;
    }
    
    /**
     * Returns the first string seen with this content, so equal help and description texts end up
     * as one shared object.
     */
    private static String getStr(Hashtable<String, String> cache, String s) {
    	String r = cache.get(s);
	    if (r == null) {
	    	r = s;
	    	cache.put(s, s);
	    }
	    return r;
    }
    
    /**
     * Tries the exact code first. For codes longer than two characters it then tries the same code
     * with its last character replaced by 'n': 3103 finds 310n and 231 finds 23n, while an unknown
     * two-character code such as 03 gets null.
     */
    public InfoAI getInfoAI(String ai) {
        // Hashtable.get throws NullPointerException on a null key, so ai must not be null.
        InfoAI result = aiMap.get(ai);
        if ((result == null) && (ai.length() > 2)) {
        	result = aiMap.get(ai.substring(0, ai.length() - 1) + "n");
        }
        return result;
    }

    public void validate(AI ai) throws BarCodeException {
        // A null result means that neither the exact code nor its family key is in the table.
        InfoAI info = getInfoAI(ai.ai);
        if (info == null) 
            throw new BarCodeException("Invalid AI: " + ai.ai);
        // The trimmed value is written back into the AI, so callers that validate a list and then
        // read it, as filter does, see the cleaned value.
        ai.val = info.trim(ai.val);
        // matches() requires the whole trimmed value to fit, not just a prefix, so "1234567" fails
        // \d{6}.
        if (!info.isValid(ai.val))
            throw new BarCodeException("Invalid format for AI (" + ai.ai + "): expected " + info.formatHelp);
    }

    /**
     * Stops at the first invalid AI; the AIs before it have already had their values trimmed in
     * place.
     */
    public void validate(List<AI> ais) throws BarCodeException {
        for (AI ai : ais) validate(ai);
    }
    
    /**
     * Returns the same list that split produced, with its values already trimmed by validate.
     */
    public List<AI> splitAndValidate(String gs1Data) throws BarCodeException {
    	List<AI> ais = split(gs1Data);
    	validate(ais);
    	return ais;
    }
    
    /**
     * The text between one marker and the next becomes the value of the earlier marker's AI, so
     * "(01)123(10)AB" gives (01, 123) and (10, AB). Empty input gives an empty list, and text
     * before the first marker throws.
     */
    public List<AI> split(String gs1Data) throws BarCodeException {
		// The replacement is empty and the buffer is reset after each value, so it never holds
		// more than the input's length.
		StringBuffer sb = new StringBuffer(gs1Data.length() + 16);
		// Holds the AI whose value is still being collected; it is added to the list only when the
		// next marker or the end of input is reached.
		AI prevAI = null;
		ArrayList<AI> ais = new ArrayList<AI>();
		// find() scans left to right and appendReplacement keeps the matcher's append position, so
		// each value is the text since the previous marker.
		Matcher m = pAI.matcher(gs1Data);

		// look for the parenthetical syntax of the AIs
		while (m.find()) {
			m.appendReplacement(sb, "");       // collect the text before this match
			// On the first match prevAI is null, so any text before the first marker triggers the
			// Missing AI exception.
			addNext(ais, prevAI, sb);
			// val stays null until the next marker or the tail supplies it.
			prevAI = new AI(m.group(1), null);
		}
		// appendTail copies the text after the last marker, and that text becomes the final AI's
		// value. Two adjacent markers, as in "(10)(21)X", give AI 10 an empty value.
		m.appendTail(sb);
		addNext(ais, prevAI, sb);
    	return ais;
    }
    
    /**
     * Hands the collected text to the pending AI and clears the buffer, so the next value starts
     * empty. prevAI is null only on the first call, so the buffer must be empty then; a non-empty
     * buffer there means there is text before the first marker, or no marker at all.
     */
    private static void addNext(ArrayList<AI> ais, AI prevAI, StringBuffer sb) throws BarCodeException {
		if (prevAI != null) {
			prevAI.val = sb.toString();
			ais.add(prevAI); 
		} else if (sb.length() > 0) {
			throw new BarCodeException("Missing AI (????)");
		}
		sb.setLength(0);
    }
    
    /**
     * Unlike splitAndValidate, this returns the encoded string rather than the list; validation
     * happens inside filter(List).
     */
    public String filter(String gs1Data) throws BarCodeException {
    	return filter(split(gs1Data));
    }
    
    /**
     * Validates first, so values are trimmed and checked before they are emitted.
     */
    public String filter(List<AI> ais) throws BarCodeException {
    	validate(ais);
    	StringBuffer sb = new StringBuffer(128);
    	for (AI ai : ais) {
    		// append(Object) uses SpecialChars.toString, so FNC1 becomes a single char, ordinal 1
    		// plus 256 (257), placed before each code. For example, AI 10 with value AB becomes
    		// that char followed by 10AB, with no separator between code and value.
    		sb.append(SpecialChars.FNC1).append(ai.ai).append(ai.val);
    	}
    	return sb.toString();
    }
    
    /**
     * Rebuilds the parenthesized form through AI.toString without validating. [(01, 123), (10,
     * AB)] gives "(01)123(10)AB", which split turns back into the same pairs.
     */
    public static String concat(List<AI> ais) throws BarCodeException {
    	StringBuffer sb = new StringBuffer(128);
    	for (AI ai : ais) {
    		sb.append(ai);
    	}
    	return sb.toString();
    }    
}
