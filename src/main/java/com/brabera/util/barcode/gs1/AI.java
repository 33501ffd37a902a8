/*
 * Pairs an AI code with its value; toString renders ai "10" with val "AB" as (10)AB.
 */
package com.brabera.util.barcode.gs1;

public class AI {
    public String ai;
    public String val;

    public AI(String ai, String val) {
        super();
        this.ai = ai;
        this.val = val;
    }
    
    public String toString() {
        return "(" + ai + ")" + val;
    }
}
