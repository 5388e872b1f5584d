// Stand-in for the back-office product's ReplicationPriceChange (pcm72.pcmrepl), which carries a
// price change of one item to the shops it is replicated to. It holds what it is given.
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;

import unnamed.Amount;
import unnamed.ReplicationItem;

public class ReplicationPriceChange {

    public final int itemId;
    public final String itemName;
    public final Amount oldVatRate;
    public final Amount newVatRate;
    public final ArrayList<ReplicationItem> shops;
    public final Amount stockPurchasePrice;
    public final Amount purchasePrice;
    public final Amount previousPurchasePrice;
    public final Amount retailPriceNetto;
    public final boolean purchaseChanged;
    public final boolean vatChanged;
    public final boolean nameChanged;

    public ReplicationPriceChange(int itemId, String itemName, Amount oldVatRate, Amount newVatRate, ArrayList<ReplicationItem> shops,
            Amount stockPurchasePrice, Amount purchasePrice, Amount previousPurchasePrice, Amount retailPriceNetto,
            boolean purchaseChanged, boolean vatChanged, boolean nameChanged) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.oldVatRate = oldVatRate;
        this.newVatRate = newVatRate;
        this.shops = shops;
        this.stockPurchasePrice = stockPurchasePrice;
        this.purchasePrice = purchasePrice;
        this.previousPurchasePrice = previousPurchasePrice;
        this.retailPriceNetto = retailPriceNetto;
        this.purchaseChanged = purchaseChanged;
        this.vatChanged = vatChanged;
        this.nameChanged = nameChanged;
    }
}
