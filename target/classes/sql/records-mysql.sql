-- Tables of the pos72db records (Bank, ReceiptPayment, ReceiptPaymentBon), MariaDB and MySQL.
CREATE TABLE Bank (
  BankId INTEGER AUTO_INCREMENT PRIMARY KEY,
  Nazwa VARCHAR(100),
  Adres VARCHAR(200),
  NrRozliBank VARCHAR(40),
  IsActive INTEGER,
  ExternalId VARCHAR(40),
  Creation DATETIME(3),
  LastUpdate DATETIME(3)
);

CREATE TABLE ReceiptPayment (
  PaymentFormId INTEGER NOT NULL,
  CurrencyId INTEGER NOT NULL,
  PosId INTEGER NOT NULL,
  ReceiptId INTEGER NOT NULL,
  Value DECIMAL(15,4),
  ValueInCurrency DECIMAL(15,4),
  `Change` DECIMAL(15,4),
  ChangeInCurrency DECIMAL(15,4),
  Description VARCHAR(200),
  PRIMARY KEY (PaymentFormId, CurrencyId, PosId, ReceiptId)
);

CREATE TABLE ReceiptPaymentBon (
  PaymentFormId INTEGER NOT NULL,
  CurrencyId INTEGER NOT NULL,
  PosId INTEGER NOT NULL,
  ReceiptId INTEGER NOT NULL,
  OrderNumber INTEGER NOT NULL,
  BonCode VARCHAR(60),
  ServiceName VARCHAR(60),
  TransactionId VARCHAR(60),
  BonType INTEGER,
  BonValue DECIMAL(15,4),
  TransactionTime DATETIME(3),
  PRIMARY KEY (PaymentFormId, CurrencyId, PosId, ReceiptId, OrderNumber)
);
