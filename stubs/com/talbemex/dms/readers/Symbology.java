// Stand-in for the watermark reader SDK's symbology of a read, written for this project.
package com.talbemex.dms.readers;

public class Symbology {
    public String name;

    public Symbology(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
