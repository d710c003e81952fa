/*
 * Describes where a bit field lies: an address plus the first and last bit index. JAXB reads and
 * writes the three int fields directly as XML attributes, since the access type is FIELD, so the
 * getters and setters play no part in binding.
 */
package Tree;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Location implements Cloneable {

    @XmlAttribute(name = "startAddress")
    private int startAddress;
    @XmlAttribute(name = "startBitIndex")
    private int startBitIndex;
    @XmlAttribute(name = "lastBitIndex")
    private int lastBitIndex;

    /**
     * JAXB needs this no-argument constructor to create an instance when unmarshalling; the fields
     * stay zero until the attributes are set.
     */
    public Location() {
    }

    public Location(final int startAddress, final int startBitIndex, final int lastBitIndex) {
        this.startAddress = startAddress;
        this.startBitIndex = startBitIndex;
        this.lastBitIndex = lastBitIndex;
    }

    
    
    public int getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(final int startAddress) {
        this.startAddress = startAddress;
    }

    public int getStartBitIndex() {
        return startBitIndex;
    }

    public void setStartBitIndex(final int startBitIndex) {
        this.startBitIndex = startBitIndex;
    }

    public int getLastBitIndex() {
        return lastBitIndex;
    }

    public void setLastBitIndex(final int lastBitIndex) {
        this.lastBitIndex = lastBitIndex;
    }

    /**
     * Two locations are equal only when address, start bit and last bit all match.
     */
    @Override
    public boolean equals(final Object obj) {
        final Location location = (Location) obj;
        if (startBitIndex == location.startBitIndex && lastBitIndex == location.lastBitIndex && startAddress == location.startAddress) {
            return true;
        }
        return false;
    }

    /**
     * Allowed because the class implements Cloneable; copying the three int fields leaves the
     * clone sharing no state with the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
