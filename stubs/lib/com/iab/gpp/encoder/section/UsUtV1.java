// Stand-in for com.iab.gpp.encoder.section.UsUtV1 of the IAB GPP encoder (com.iabgpp:iabgpp-encoder,
// not served here): only the section id and name the app reads.
package com.iab.gpp.encoder.section;

public class UsUtV1 {
    public static final int ID = 11;
    public static final String NAME = "usutv1";
}
