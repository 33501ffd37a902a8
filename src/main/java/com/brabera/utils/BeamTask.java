package com.brabera.utils;

import com.brabera.util.dataStructures.HexBytes;

import java.io.Serializable;

public class BeamTask implements Serializable {
    private static final long serialVersionUID = 1L;
    String symbology;
    String data;
    public byte[] seq;

    public BeamTask() {
    }

    public BeamTask(String symbology, String data, byte[] seq) {
        this.symbology = symbology;
        this.data = data;
        this.seq = seq;
    }

    public BeamTask(String symbology, String data, String seqHex) {
        // Whitespace is stripped so hex written in spaced groups still parses.
        this(symbology, data, HexBytes.parseHexString(seqHex.replaceAll("\\s", "")));
    }

    @Override
    public String toString() {
        // Only the symbology is shown, not the data or the sequence.
        return symbology;
    }

}
