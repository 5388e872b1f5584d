package unnamed;

import java.util.Comparator;

/**
 * Orders items by ascending totalValue, so cheaper lines are drawn first.
 */
class ItemValueComparator implements Comparator<DiscountItem2>
{
    public int compareByTotal(DiscountItem2 discountItem, DiscountItem2 discountItem2)
    {
        return discountItem.totalValue.compareTo(discountItem2.totalValue);
    }

    @Override
    public int compare(DiscountItem2 o1, DiscountItem2 o2)
    {
        return compareByTotal(o1, o2);
    }
}
