/*
 * Maps the root Signals element: field access turns each ReducedSignal in the list into a Signal
 * child element, in list order. The list starts empty, so a document without Signal elements
 * yields an empty list.
 */
package Tree.Reduced;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Signals")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReducedSignals {

    @XmlElement(name = "Signal")
    private List<ReducedSignal> signals = new ArrayList<>();

    public ReducedSignals() {
    }

    public ReducedSignals(final List<ReducedSignal> signals) {
        this.signals = signals;
    }

    public List<ReducedSignal> getSignals() {
        return signals;
    }

    public void setSignals(final List<ReducedSignal> signals) {
        this.signals = signals;
    }
}
