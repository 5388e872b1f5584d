package unnamed;

import java.util.Comparator;

/**
 * Orders items by ascending price, so cheaper lines are drawn first.
 */
class ItemValueComparator implements Comparator<DiscountItem2>
{
    public int compareByPrice(DiscountItem2 a, DiscountItem2 b)
    {
        return a.price.compareTo(b.price);
    }

    @Override
    public int compare(DiscountItem2 o1, DiscountItem2 o2)
    {
        return compareByPrice(o1, o2);
    }
}
