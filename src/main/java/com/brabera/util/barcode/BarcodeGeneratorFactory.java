/*
 * Keeps a registry of barcode generators keyed by upper-cased symbology name, so lookups ignore
 * case. getDefault lazily builds one shared factory and loads the built-in generators into it.
 * Each generator is stored once under every name it reports, and a later registration under the
 * same name replaces the earlier one. The factory's single GS1Validator is shared with the GS1-128
 * generator through a GS1Filter.
 */
package com.brabera.util.barcode;

import com.brabera.util.barcode.generators.CodaBar;
import com.brabera.util.barcode.generators.Code128;
import com.brabera.util.barcode.generators.Code39;
import com.brabera.util.barcode.generators.EAN;
import com.brabera.util.barcode.generators.EAN8;
import com.brabera.util.barcode.generators.GS1Filter;
import com.brabera.util.barcode.generators.GS1_128;
import com.brabera.util.barcode.generators.I2of5;
import com.brabera.util.barcode.generators.QuietZoneGap;
import com.brabera.util.barcode.generators.UPC;
import com.brabera.util.barcode.gs1.GS1Validator;

import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

public class BarcodeGeneratorFactory {
	
	private Hashtable<String, BarcodeGenerator> generators = 
		new Hashtable<String, BarcodeGenerator>();
	
	private GS1Validator gs1Validator = new GS1Validator();

	/**
	 * Creation and loading happen together under the class lock, so concurrent first calls get the
	 * same fully loaded instance. The extra generators are not loaded here and need a separate
	 * call to loadExtraGenerators.
	 */
	public synchronized static BarcodeGeneratorFactory getDefault() {
		if (defFactory == null) {
			defFactory = new BarcodeGeneratorFactory();
			defFactory.loadDefaultGenerators();
		}
		return defFactory;
	}
	
	public BarcodeGenerator getGenarator(BarCode barcode) {
		return getGenarator(barcode.symbology);
	}
	public BarcodeGenerator getGenarator(String symbology) {
		// A null symbology fails with NullPointerException, and an unregistered name returns null.
		return generators.get(symbology.toUpperCase());
	}
	public BarcodeGenerator getGenaratorNotNull(BarCode barcode) throws BarCodeException {
		BarcodeGenerator genarator = getGenarator(barcode.symbology);
		if (genarator == null) {
			throw new BarCodeException("Unknown symbology");
		}
		return genarator;
	}
	
	public void registerGenerator(BarcodeGenerator generator) {
		for(String symbology:generator.getSymbologies()) {
			// The upper-case key makes "code39" and "CODE39" the same entry.
			generators.put(symbology.toUpperCase(), generator);
		}
	}
	
	public void loadDefaultGenerators() {
				
		// The filter wraps this factory's validator, so GS1 rules checked here and through
		// getGs1Validator share one instance.
		GS1Filter gs1 = new GS1Filter(gs1Validator);
		
		registerGenerator(new UPC());
		registerGenerator(new EAN());
		registerGenerator(new EAN8());
		registerGenerator(new Code39());
		registerGenerator(new Code128());
		registerGenerator(new GS1_128(gs1));
		registerGenerator(new I2of5());
		registerGenerator(new CodaBar());
	}
	/** Lists the first (main) symbology name of each registered generator. */
	public Set<String> listUniqueSymbologies() {
		Set<String> res = new TreeSet<String>();
		for (BarcodeGenerator generator : generators.values()) {
			// values() holds a generator once per alias, so the TreeSet removes repeats and sorts
			// the result. For example, Code39, stored under nine names, adds only "Code-39".
			res.add(generator.getSymbologies()[0]);
		}
		return res;
	}
	
	public String[] listUniqueSymbologiesArray() {
		return listUniqueSymbologies().toArray(new String[0]);
	}
	
	private static BarcodeGeneratorFactory defFactory;
	public void loadExtraGenerators() {
		registerGenerator(new QuietZoneGap());
	}
	public GS1Validator getGs1Validator() {
		return gs1Validator;
	}
}
