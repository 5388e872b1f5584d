-- Tables of the documents part (DocumentSaver, DocumentReader), MariaDB and MySQL. Names follow the
-- back-office database that DocumentSaver writes (Dok, dokid, zmiana, magid, sklepid).
-- getdate() is SQL Server's; the SQL that DocumentSaver gives uses it.
CREATE FUNCTION getdate() RETURNS DATETIME RETURN NOW();

-- Documents (header) and their lines
CREATE TABLE Dok (
  DokId INTEGER AUTO_INCREMENT PRIMARY KEY,
  TypDok INTEGER,
  RodzajDok INTEGER,
  MagId INTEGER,
  KontrId INTEGER,
  UzId INTEGER,
  NrDok VARCHAR(60),
  Data DATETIME,
  Status INTEGER,
  Aktywny INTEGER,
  Opcja1 INTEGER,
  Opcja3 INTEGER,
  PoziomCen INTEGER,
  CenySpBrutto INTEGER,
  CenyZakBrutto INTEGER,
  Uwagi VARCHAR(255),
  NrSystemowy VARCHAR(60),
  WartDetNetto DECIMAL(15,4),
  WartDetBrutto DECIMAL(15,4),
  Zmiana DATETIME
);

CREATE TABLE PozDok (
  DokId INTEGER NOT NULL,
  Kolejnosc INTEGER NOT NULL,
  TowId INTEGER NOT NULL,
  Ilosc DECIMAL(15,4),
  CenaZak DECIMAL(15,4),
  CenaDetNetto DECIMAL(15,4),
  CenaDetBrutto DECIMAL(15,4),
  Stan DECIMAL(15,4),
  PRIMARY KEY (DokId, Kolejnosc)
);

-- Values kept with a line, by kind (21 receipt item id, 7 base price x 10000)
CREATE TABLE PozDokWart (
  DokId INTEGER NOT NULL,
  Kolejnosc INTEGER NOT NULL,
  Znaczenie INTEGER NOT NULL,
  Wartosc DECIMAL(15,4),
  PRIMARY KEY (DokId, Kolejnosc, Znaczenie)
);

CREATE TABLE DokSklep (
  DokId INTEGER PRIMARY KEY,
  SklepId INTEGER NOT NULL
);

-- Links between documents (22 invoice to its order, 1 correction to the corrected document)
CREATE TABLE DokPowiazanie (
  DokId INTEGER NOT NULL,
  PowDokId INTEGER NOT NULL,
  Typ INTEGER NOT NULL
);

CREATE TABLE DokZal (
  DokId INTEGER NOT NULL,
  Nazwa VARCHAR(100),
  Tresc TEXT
);

CREATE TABLE Rezerwacja (
  DokId INTEGER NOT NULL,
  Kolejnosc INTEGER NOT NULL,
  TowId INTEGER NOT NULL,
  MagId INTEGER,
  Ilosc DECIMAL(15,4),
  PRIMARY KEY (DokId, Kolejnosc)
);

CREATE TABLE Powiadomienie (
  DokId INTEGER NOT NULL,
  Rodzaj INTEGER,
  Aktywne INTEGER,
  Zmiana DATETIME
);

-- Items, their prices and stock
CREATE TABLE Towar (
  TowId INTEGER PRIMARY KEY,
  Nazwa VARCHAR(100),
  Stawka DECIMAL(5,2),
  CenaZak DECIMAL(15,4),
  CenaEw DECIMAL(15,4),
  CenaDet DECIMAL(15,4),
  Indeks1 VARCHAR(40),
  Centralny INTEGER
);

CREATE TABLE Istw (
  MagId INTEGER NOT NULL,
  TowId INTEGER NOT NULL,
  Stan DECIMAL(15,4),
  CenaDet DECIMAL(15,4),
  PRIMARY KEY (MagId, TowId)
);

-- Notes of an item (MagId 0: for every shop), by kind
CREATE TABLE TowNotatka (
  TowId INTEGER NOT NULL,
  MagId INTEGER NOT NULL,
  Rodzaj INTEGER NOT NULL,
  Tekst VARCHAR(255),
  PRIMARY KEY (TowId, MagId, Rodzaj)
);

-- Shops and customers
CREATE TABLE Sklep (
  SklepId INTEGER PRIMARY KEY,
  NrSklepu INTEGER,
  KontrId INTEGER,
  MagId INTEGER,
  Aktywny INTEGER,
  Przeceny INTEGER
);

CREATE TABLE Kontrahent (
  KontrId INTEGER PRIMARY KEY,
  Nazwa VARCHAR(100),
  PoziomCenSprzedazy INTEGER
);

-- Configuration: sections and keys, and the parameters named by PcmParameter
CREATE TABLE Konfig (
  Sekcja VARCHAR(60) NOT NULL,
  Klucz VARCHAR(60) NOT NULL,
  Wartosc VARCHAR(255),
  PRIMARY KEY (Sekcja, Klucz)
);

CREATE TABLE Parametr (
  Nazwa VARCHAR(80) PRIMARY KEY,
  Wartosc VARCHAR(255)
);
