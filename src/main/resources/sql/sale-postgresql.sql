-- Sale tables, PostgreSQL. Products, recipes, stock and lots that receipt lines (SaleItem2) read.
-- Stock.Reserved is held by lines while they are edited and given back on commit; saving a
-- receipt lowers Stock.Quantity.
CREATE TABLE Product (
  ProductId SERIAL PRIMARY KEY,
  Barcode VARCHAR(40),
  Name VARCHAR(100) NOT NULL,
  Category VARCHAR(40),
  GroupId INTEGER,
  Unit VARCHAR(10),
  Price DECIMAL(15,2) DEFAULT 0,
  TaxRate DECIMAL(5,2) DEFAULT 0,
  ItemType VARCHAR(20) DEFAULT 'GOODS',
  Decimals INTEGER DEFAULT 0,
  Petrol INTEGER DEFAULT 0,
  Composed INTEGER DEFAULT 0,
  Consignment INTEGER DEFAULT 0,
  Stockless INTEGER DEFAULT 0,
  Weighted INTEGER DEFAULT 0,
  LoyaltyEligible INTEGER DEFAULT 0,
  AllowDiscount INTEGER DEFAULT 1,
  NoDiscount INTEGER DEFAULT 0,
  DiscountMin DECIMAL(5,2),
  DiscountMax DECIMAL(5,2),
  FixedPrice INTEGER DEFAULT 0,
  PrinterNumber INTEGER DEFAULT 0
);

CREATE TABLE Recipe (
  ProductId INTEGER NOT NULL,
  IngredientId INTEGER NOT NULL,
  Quantity DECIMAL(15,4) NOT NULL,
  PRIMARY KEY (ProductId, IngredientId)
);

CREATE TABLE Stock (
  ProductId INTEGER PRIMARY KEY,
  Quantity DECIMAL(15,3) NOT NULL DEFAULT 0,
  Reserved DECIMAL(15,3) NOT NULL DEFAULT 0,
  Monitored INTEGER DEFAULT 0
);

CREATE TABLE Lot (
  LotId SERIAL PRIMARY KEY,
  ProductId INTEGER NOT NULL,
  LotNumber VARCHAR(40) NOT NULL UNIQUE,
  ExpiryDate DATE,
  Quantity DECIMAL(15,3) NOT NULL DEFAULT 0,
  Reserved DECIMAL(15,3) NOT NULL DEFAULT 0
);

CREATE TABLE AdditionalSale (
  ArticleId INTEGER PRIMARY KEY
);
