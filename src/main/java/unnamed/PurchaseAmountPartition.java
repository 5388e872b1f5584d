package unnamed;

/** A split of the purchase amount among loyalty accounts, proposed for acceptance. */
public class PurchaseAmountPartition {
}
