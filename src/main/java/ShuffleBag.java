/*
 * Keeps a pool of the integers 0 to 11 and gives them out in random order without repeats. reset
 * refills the pool (it starts empty), removeAt drops an entry by position, and draw takes one out
 * at random.
 */
import java.util.Vector;

public final class ShuffleBag
{
    private Vector items = new Vector(12);

    public final void reset()
    {
        items.removeAllElements();
        
        for (int i = 0; i < 12; i++) {
            items.addElement(new Integer(i));
        }
    }

    public final void removeAt(int index)
    {
        items.removeElementAt(index);
    }

    public final int draw()
    {
        int randomIdx = GuitarTrainer.random.nextInt(items.size());
        Integer item = (Integer)items.elementAt(randomIdx);
        items.removeElementAt(randomIdx);
        return item.intValue();
    }
}
