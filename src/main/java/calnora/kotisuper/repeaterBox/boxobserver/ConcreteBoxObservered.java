/*
 * Lazily created singleton that holds an ordered list of observers. The add method ignores
 * duplicates, and each notify call walks the list in insertion order.
 */
package calnora.kotisuper.repeaterBox.boxobserver;

import java.util.ArrayList;
import java.util.List;

public class ConcreteBoxObservered implements BoxObservered
{
    private static ConcreteBoxObservered instance;

    private List<BoxObserver> lists = new ArrayList<>();

    private ConcreteBoxObservered()
    {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ConcreteBoxObservered getInstance()
    {
        if (null == instance)
        {
            instance = new ConcreteBoxObservered();
        }
        return instance;
    }

    @Override
    public void add(BoxObserver observer)
    {
        if (!lists.contains(observer))
        {
            lists.add(observer);
        }
    }

    @Override
    public void remove(BoxObserver observer)
    {
        if (lists.contains(observer))
        {
            lists.remove(observer);
        }
    }

    @Override
    public void notifyBoxState(int boxState)
    {
        // One event object is built per notification and passed to every observer, so a
        // setBoxState call by one observer is seen by the observers after it.
        BoxStateEvent event = new BoxStateEvent(boxState);
        for (BoxObserver obs : lists)
        {
            obs.getUDPBoxState(event);
        }
    }

    @Override
    public void notifyNeedResearch()
    {
        for (BoxObserver obs : lists)
        {
            obs.needResearch();
        }
    }
}
