package unnamed;

import java.util.Comparator;

/**
 * Orders sale lines by ascending price. The quantity plays no part.
 */
class SaleLinePriceComparator implements Comparator<SaleLine2>
{
    public int compareByPrice(SaleLine2 a, SaleLine2 b)
    {
        return a.price.compareTo(b.price);
    }

    @Override
    public int compare(SaleLine2 o1, SaleLine2 o2)
    {
        return compareByPrice(o1, o2);
    }
}
