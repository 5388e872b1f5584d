/*
 * One changed line in a DiscountChange; the fields stay mutable because DiscountMerger renumbers
 * the index of added lines.
 */
package unnamed;

import java.util.UUID;

/** One line of a change: its index, quantity, uuid and the uuid of the line it comes from. */
public class DiscountItemChange {

    int index;
    Amount value;
    UUID uuid;
    UUID originUuid;

    DiscountItemChange(int index, Amount value, UUID uuid, UUID originUuid) {
        this.index = index;
        this.value = value;
        this.uuid = uuid;
        this.originUuid = originUuid;
    }
}
