/*
 * Holds one signal in the reduced XML form: its name, whether it is triplicated, its width in
 * bits, a value, and the locations where its bits are stored. With field access, name, triplicated
 * and numberBits become attributes, while value and each Location become child elements; JAXB
 * builds instances through the no-argument constructor when reading.
 */
package Tree.Reduced;

import Tree.Location;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ReducedSignal {

    @XmlAttribute(name = "name")
    private String name;
    @XmlAttribute(name = "triplicated")
    private boolean triplicated;
    @XmlAttribute(name = "numberBits")
    private int numberBits;
    @XmlElement(name = "value")
    private int value;
    /**
     * Starts as an empty list, so a signal with no location elements gets an empty list, not null.
     * The full constructor stores the caller's list itself, and getLocations returns that same
     * list, so changes to it change this signal.
     */
    @XmlElement(name = "location")
    private List<Location> locations = new ArrayList<>();

    public ReducedSignal() {
    }

    public ReducedSignal(final String name, final boolean triplicated, final int value, final List<Location> locations, final int numberBits) {
        this.name = name;
        this.triplicated = triplicated;
        this.value = value;
        this.locations = locations;
        this.numberBits = numberBits;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public boolean isTriplicated() {
        return triplicated;
    }

    public void setTriplicated(final boolean triplicated) {
        this.triplicated = triplicated;
    }

    public int getValue() {
        return value;
    }

    public void setValue(final int value) {
        this.value = value;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public int getNumberBits() {
        return numberBits;
    }

    public void setNumberBits(final int numberBits) {
        this.numberBits = numberBits;
    }

}
