// Stand-in for com.iab.gpp.encoder.section.UsCaV1 of the IAB GPP encoder (com.iabgpp:iabgpp-encoder,
// not served here): only the section id and name the app reads.
package com.iab.gpp.encoder.section;

public class UsCaV1 {
    public static final int ID = 8;
    public static final String NAME = "uscav1";
}
