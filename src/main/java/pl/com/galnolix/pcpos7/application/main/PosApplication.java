package pl.com.galnolix.pcpos7.application.main;

/** Shell: SaleItem2's issue owns this type; the documents issue adds getDatabase. */
public class PosApplication {
}
