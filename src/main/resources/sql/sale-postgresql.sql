-- Sale tables, PostgreSQL. Products, recipes, stock and lots that receipt lines (SaleItem2) read.
-- Stock.Reserved is held by lines while they are edited and given back on commit; saving a
-- receipt lowers Stock.Quantity and the Lot.Quantity of the lots its lines took.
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

-- The self-checkout (ReceiptManager): products' catalog numbers, tax symbols, quantity steps,
-- linked products, surcharge flags, descriptions and extra barcodes (Quantity: units one scan
-- sells, 0 or less for a coupon code); saved receipts (Status 0 open, 1 payment, 2 saved,
-- 3 cancelled; ReceiptId is the transaction id) and their lines. Payments go to ReceiptPayment.
ALTER TABLE Product ADD COLUMN Catalog VARCHAR(40), ADD COLUMN TaxSymbol VARCHAR(2),
  ADD COLUMN QuantityStep DECIMAL(15,3) DEFAULT 0, ADD COLUMN LinkedProductId INTEGER DEFAULT 0,
  ADD COLUMN Addition INTEGER DEFAULT 0, ADD COLUMN Description VARCHAR(200);

CREATE TABLE ProductCode (
  Code VARCHAR(40) PRIMARY KEY,
  ProductId INTEGER NOT NULL,
  Quantity DECIMAL(15,3) NOT NULL DEFAULT 1
);

CREATE TABLE SaleReceipt (
  ReceiptId SERIAL PRIMARY KEY,
  PosId INTEGER NOT NULL,
  Number INTEGER NOT NULL,
  Status INTEGER NOT NULL DEFAULT 0,
  DocType VARCHAR(20),
  TaxId VARCHAR(20),
  Total DECIMAL(15,2),
  Reason VARCHAR(100),
  Created TIMESTAMP
);

CREATE TABLE SaleReceiptLine (
  ReceiptId INTEGER NOT NULL,
  LineNo INTEGER NOT NULL,
  ProductId INTEGER NOT NULL,
  Name VARCHAR(100),
  Quantity DECIMAL(15,3),
  Price DECIMAL(15,2),
  Value DECIMAL(15,2),
  Removed INTEGER DEFAULT 0,
  PRIMARY KEY (ReceiptId, LineNo)
);
