/*
 * Contract for registering and removing observers and for broadcasting a box state or a re-search
 * need to them.
 */
package calnora.kotisuper.repeaterBox.boxobserver;

/**
 * 被观察者
 */
public interface BoxObservered
{
    public void add(BoxObserver observer);

    public void remove(BoxObserver observer);

    public void notifyBoxState(int boxState);

    public void notifyNeedResearch();
}
