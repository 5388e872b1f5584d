-- Promotion rules ("goods + gift"), PostgreSQL. A rule needs Quantity units (or product groups)
-- of its condition items per application and gives Amount units of its gift items. ItemType: 0
-- condition, 1 gift, 2 both. With ByCode an item matches the line's barcode (Code), else its
-- product id (ProductCode). PromotionDiscount holds numbered values; number 9 caps the
-- applications.
CREATE TABLE PromotionRule (
  RuleId INTEGER PRIMARY KEY,
  Name VARCHAR(100) DEFAULT '',
  SourceId INTEGER DEFAULT 0,
  Category INTEGER DEFAULT 0,
  RuleType VARCHAR(40) DEFAULT 'Regula_TowaryGratis',
  Quantity DECIMAL(15,4),
  Amount DECIMAL(15,4),
  CompensationType INTEGER DEFAULT 0,
  CalcMode INTEGER DEFAULT 0,
  CountMode INTEGER DEFAULT 0,
  ByCode INTEGER DEFAULT 0,
  SplitLimit INTEGER DEFAULT 0
);

CREATE TABLE PromotionItem (
  RuleId INTEGER NOT NULL,
  ItemNo INTEGER NOT NULL,
  Code VARCHAR(40),
  ProductCode VARCHAR(40),
  ItemType INTEGER DEFAULT 0,
  UnitValue DECIMAL(15,4) DEFAULT 1,
  Rate DECIMAL(15,4) DEFAULT 0,
  PRIMARY KEY (RuleId, ItemNo)
);

CREATE TABLE PromotionDiscount (
  RuleId INTEGER NOT NULL,
  DiscountNo INTEGER NOT NULL,
  Value VARCHAR(40),
  PRIMARY KEY (RuleId, DiscountNo)
);
