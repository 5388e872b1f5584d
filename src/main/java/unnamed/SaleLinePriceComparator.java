package unnamed;

import java.util.Comparator;

/**
 * Orders sale lines by ascending totalValue. unitPrice plays no part.
 */
class SaleLinePriceComparator implements Comparator<SaleLine2>
{
    public int compareByUnitValue(SaleLine2 saleLine, SaleLine2 saleLine2)
    {
        return saleLine.totalValue.compareTo(saleLine2.totalValue);
    }

    @Override
    public int compare(SaleLine2 o1, SaleLine2 o2)
    {
        return compareByUnitValue(o1, o2);
    }
}
