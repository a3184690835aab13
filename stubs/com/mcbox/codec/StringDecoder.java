// Stand-in for the SDK's string decoder. It decodes nothing: it hands back the text it is given.
package com.mcbox.codec;

public class StringDecoder {

    public String decode(String s) {
        return s;
    }
}
