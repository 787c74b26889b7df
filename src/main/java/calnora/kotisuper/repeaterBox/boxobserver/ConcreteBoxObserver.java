/*
 * Observer that registers itself with the shared observed singleton when it is constructed. Both
 * of its callbacks have empty bodies.
 */
package calnora.kotisuper.repeaterBox.boxobserver;

public class ConcreteBoxObserver implements BoxObserver
{
    public ConcreteBoxObserver()
    {
        ConcreteBoxObservered.getInstance().add(this);
    }
    @Override
    public void getUDPBoxState(BoxStateEvent event)
    {

    }

    @Override
    public void needResearch()
    {

    }
}
