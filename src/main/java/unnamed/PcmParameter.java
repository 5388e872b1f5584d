/*
 * Declares a closed set of parameter keys as enum constants with no fields, constructors or
 * methods, so each constant carries only its name and its zero-based ordinal. Other code can get
 * one by its exact name through valueOf, iterate them all in declaration order through values(),
 * switch on them, or use them as keys of an EnumMap or EnumSet, both of which also follow
 * declaration order.
 */
package unnamed;

/**
 * Because toString and name are not overridden, each constant prints exactly as spelled here,
 * mixed case and underscores included. valueOf is case-sensitive: it throws
 * IllegalArgumentException for a string that matches no constant and NullPointerException for
 * null.
 */
public enum PcmParameter {
	/**
	 * The first constant has ordinal 0 and each following one is one higher, counting across every
	 * line and group below. Inserting a constant anywhere but at the end shifts the ordinal of
	 * every constant after it, which matters to any code that stores or compares ordinal() values
	 * or relies on values() positions.
	 */
	pcmparCenySprzedazyBrutto, pcmparRachunekMarzy, pcmparRachunekRabatuHurtowego, pcmparRachunekNarzutuNocnego,
	pcmparDomyslnieCenaOtwarta, pcmparMinKodKreskowy, pcmparMaxKodKreskowy, pcmparLiteryWKodzieKreskowym,
	pcmparKodyZaczynajaceSieOdZera, pcmparJakTworzycKodWlasny, pcmparWykorzystanieZwolnionychKodow,
	pcmparPrefixKoduWlasnego, pcmparPierwszyKodWlasny, pcmparSprawdzacSumeKoduEAN, pcmparSprawdzacSumeKoduUPCA,
	pcmparAutomatyczneWazone, pcmparTworzycWlasneWazone, pcmparKodyWazoneBezPrefiksu, pcmparKodyKrotkieDoWazonych,
	pcmparMinKodKrotkiDoWazonego, pcmparMaxKodKrotkiDoWazonego, pcmparWymuszanieCenyZak, pcmparWymuszanieMarzy,
	pcmparZamrozonaPrzecenaZKarty, pcmparPrzecenyZHarmZmianCen, pcmparDomyslnaStawka, pcmparDomyslnyMagazyn,
	pcmparDomyslnyAsortyment, pcmparDomyslnaJM, pcmparJMWazone, pcmparBlokadaSkrotu,
	pcmparBlokadaStawki, pcmparAutomatycznePLU, pcmparOffsetPLU, pcmparWysylacKodyZgrzewek,
	pcmparWysylacInneKodyDod, pcmparDniHistoriiDostaw, pcmparDaneLogistyczne, pcmparSprawdzacUnikalnoscNIP,
	pcmparSprawdzacUnikalnoscKartyStalegoKlienta, pcmparIndeks1Centralny, pcmparWysNaKasyNowyTowar,
	pcmparWysNaKasyReplTowCentr, pcmparWysNaKasyTowarPrzyjety, pcmparKomplety,
	pcmparBazaPomijaZnakiPrzySortowaniu, pcmparPrzydzialUzytkownikowDoMagazynow, pcmparUlamkoweStawkiVat,
	/**
	 * pcmparRolaUzytkownika1 through pcmparRolaUzytkownika4 are four separate constants whose
	 * trailing digit is only part of the name. Code can reach one from another only by looking it
	 * up by its full name or by using their adjacent ordinals, and the same holds for the four
	 * pcmparSprzedazRolaKasjera constants further down.
	 */
	pcmparZachowujTypyKthNaWykazach, pcmparZachowujTypyTowNaWykazach, pcmparRolaUzytkownika1,
	pcmparRolaUzytkownika2, pcmparRolaUzytkownika3, pcmparRolaUzytkownika4, pcmparArtykuly,
	pcmparOkresObslugiHZC, pcmparPrzydzialKategoriiDoAsortymentow, pcmparZnacznikZmianyAsortymentow,
	pcmparSzukanieKontrahentaPoNrNIPNaNowyDok, pcmparKontrolaPoprawnosciNIP, pcmparZakupyKwotyPrzedRabatem,
	pcmparZakupyWprowadzaniePrzezWartosc, pcmparZakupyKwotyBrutto, pcmparZakupyVatDetalicznyOdWartosci,
	pcmparZakupyVatDetalicznyOdBrutto, pcmparZakupyWyswietlanieMarzy, pcmparZakupyWielokrotnieTenSamTowar,
	pcmparZakupyOpakowaniaModyfikujaDoZaplaty, pcmparZakupyLuzneFaktury, pcmparZakupyWidelkiCenyZak,
	pcmparZakupyOstatniaCena, pcmparZakupyAktualizacjaCenZakupu, pcmparZakupyAktualizacjaCenSprzedazy,
	pcmparZakupyAutomatycznePrzeceny, pcmparZakupyTypDokPrzeceny, pcmparZakupyEdycjaIloscWZgrzewceNaPozycji,
	pcmparZakupyEdycjaMarzy, pcmparNowaPZMPPropozycjaPrzeceny, pcmparPoprawaPZMPPropozycjaPrzeceny,
	pcmparPrzecenyZDostawIloscAktualna, pcmparPrzecenyAktualizacjaCenSprzedazy, pcmparPrzecenyWielokrotnieTenSamTowar,
	pcmparPrzecenyTylkoStanyDodatnie, pcmparPrzecenyVatOdWartosci, pcmparPrzecenyPodatekOdBrutto,
	pcmparAktualizacjaCenyHurtowej, pcmparAktualizacjaCenyNocnej, pcmparZakupyCenySpZEDI,
	pcmparZakupyZmianaCenyZakZEDI, pcmparZakupyAutomatEDI, pcmparEtykietaGdyNowyTowar,
	pcmparEtykietaGdyZmianaCeny, pcmparZamowieniaEdycjaCeny, pcmparBlokadaWielkosciZDostawyNaRozbieznosci,
	pcmparBlokadaDostawcowNaDostawach, pcmparBlokadaDostawcowNaZamowieniach, pcmparBlokadaCenyZakupuNaDostawach,
	pcmparZakupyPodatekVatRR, pcmparZwDostModyfikujeCeneMag, pcmparRozbDostModyfikujeCeneMag,
	pcmparWymianaTowModyfikujeCeneMag, pcmparObrOpakModyfikujeCeneMag, pcmparKorDostAnalizaJuzWpisanych,
	pcmparCenaDetNaZwIRozbZDostawy, pcmparZakupyAnalizaKontraktow, pcmparPropozycjaRozpakowaniaKartonow,
	/**
	 * Constants that share a suffix, such as KontrolaCzynnyPodatnikVat under the Zakupy, Sprzedaz
	 * and DrukFisk prefixes, are distinct values. Enum constants are singletons compared by
	 * identity, so == tells them apart and no two are ever equal.
	 */
	pcmparZakupyKontrolaCzynnyPodatnikNonUE, pcmparZakupyKontrolaCzynnyPodatnikUE, pcmparZakupyKontrolaCzynnyPodatnikVat,
	pcmparSprzedazPodatekOdBrutto, pcmparSprzedazWZBezPytania, pcmparSprzedazAutoObrOpak,
	pcmparSprzedazDaneWartoscioweNaWZ, pcmparSprzedazWielokrotnieTenSamTowar,
	pcmparSprzedazZbijacPozycjeNaFakturze, pcmparSprzedazZbijacPozycjeParagonu, pcmparSprzedazPrzyBrakuTowaru,
	pcmparSprzedazWCenieZakupu, pcmparZwParTylkoInfo, pcmparSprzedazPrzekroczenieKredytu,
	pcmparSprzedazPrzekroczenieTerminu, pcmparSprzedazDoliczacDoKredytuLuzneWZki, pcmparSprzedazDoliczacDoKredytuLuzneProFormy,
	pcmparSprzedazOstatniaCena, pcmparSprzedazRabatProducenta, pcmparSprzedazRabatTowaru, pcmparSprzedazStalaCena,
	pcmparSprzedazRabatZaGotowke, pcmparSprzedazSpOpakNaFaktKli, pcmparSprzedazSpOpakNaZwPar,
	pcmparSprzedazOknoImportParagonu, pcmparSprzedazUbytki, pcmparSprzedazPojemniki, pcmparSprzedazWyborTary,
	pcmparSprzedazSzybka, pcmparSprzedazProFormaBlokujeStany, pcmparZbijanieSpDetJak,
	pcmparZbijanieSpDetOdDaty, pcmparZbijanieSpDetDoMagazynu, pcmparZbijanieSpDetReplikacja,
	pcmparSprzedazRozneCenyNaSklepy, pcmparSprzedazBuforowacCenyNaSklepy, pcmparSprzedazRolaKasjera1,
	pcmparSprzedazRolaKasjera2, pcmparSprzedazRolaKasjera3, pcmparSprzedazRolaKasjera4,
	pcmparSprzedazPrzydzialKasjerowDoKas, pcmparSprzedazRozliczacMinutPrzedZmKas, pcmparSprzedazRozliczacMinutPoZmKas,
	pcmparSprzedazRozliczacAutomatycznieZmKas, pcmparSprzedazRozbicieNaBony, pcmparSprzedazRozbicieNaKarty,
	pcmparSprzedazPrzelicznik, pcmparSprzedazRabatTylkoDlaCenyOtwartej, pcmparSprzedazCzasNaReklamacje,
	pcmparSprzedazLuzneFakturyKorygujace, pcmparSprzedazFaktDoParZmianaVat2014, pcmparSprzedazRealizacjaZamCeneDetZawszeZKarty,
	pcmparSprzedazOgraniczListeStatusuZamO, pcmparSprzedazMoznaPlacicZaDokMagazynowe, pcmparSprzedazKontrolaCzynnyPodatnikNonUE,
	pcmparSprzedazKontrolaCzynnyPodatnikUE, pcmparSprzedazKontrolaCzynnyPodatnikVat, pcmparSprzedazFVatNaOsobeFizyczna,
	pcmparSprzedazFOdbMPPTylkoGdySpelniaWarunki, pcmparSprzBlokWystFaktDoParZNIPDlaParZNIp450, pcmparSprzedazAutoMPDoMWwMMGdyZatwierdzone,
	pcmparSprzedazFaktDoParFirmaBezNIP, pcmparSprzedazFaktDoParCzynnyPodatnikOsobaFiz, pcmparDrukFiskOnline,
	pcmparDrukFiskSzybkaSprzedaz, pcmparDrukFiskZapisZamykaParagon, pcmparDrukFiskWymusKwoteZaplaty,
	/**
	 * These names keep their runs of lowercase letters exactly as written. Because lookup by name
	 * is exact, any change to that spelling changes which strings valueOf accepts.
	 */
	pcmparDrukFiskRabatNaOpak, pcmparDrukFiskPrzydzialAsortymentow, pcmparDrukFiskKarty99kkkkkkymmrx,
	pcmparDrukFiskKarty993kkkkkkkkrx, pcmparDrukFiskKarty99ppkkkkkkkrx, pcmparDrukFiskKarty99kkkkkkkkkrx,
	pcmparDrukFiskKarty2011ymmkkkkrx, pcmparDrukFiskSiecNaKarcie1, pcmparDrukFiskSiecNaKarcie2,
	pcmparDrukFiskSprawdzacSumeKarty, pcmparDrukFiskSkanKartyWszedzie, pcmparDrukFiskKartyDowolne,
	pcmparDrukFiskWdPar, pcmparDrukFiskWdParDowolnie, pcmparDrukFiskWydrukSys,
	pcmparDrukFiskDwaParagony, pcmparDrukFiskDodFPlat, pcmparDrukFiskCzeki,
	pcmparDrukFiskKarty, pcmparDrukFiskBony, pcmparDrukFiskWaluta,
	pcmparDrukFiskGotowka, pcmparDrukFiskResztaDodFPlat, pcmparDrukFiskResztaCzeki,
	pcmparDrukFiskResztaKarty, pcmparDrukFiskResztaBony, pcmparDrukFiskPrzelicznik,
	pcmparDrukFiskZmianaMagazynu, pcmparDrukFiskRabatZKartyOsobno, pcmparDrukFiskPoziomCen,
	pcmparDrukFiskKontrolaCzynnyPodatnikVat, pcmparFirmaNazwa1, pcmparFirmaNazwa2,
	pcmparFirmaUlica, pcmparFirmaKod, pcmparFirmaMiasto,
	pcmparFirmaEMail, pcmparFirmaTelefon, pcmparFirmaFax,
	pcmparFirmaBank, pcmparFirmaKonto, pcmparFirmaNIP,
	pcmparFirmaNrSklepu, pcmparFirmaNrSeryjnyCentrali, pcmparFirmaCentralaDlaMinimarketa,
	pcmparNaliczaniePktLojWCentrali, pcmparKodKraju, pcmparNumerRejestrowyBDO,
	pcmparReplikacjaKodowWlasnychEAN13, pcmparReplikacjaKodowWlasnychEAN8, pcmparReplikacjaKodowKrotkich,
	pcmparReplikacjaKodowWazonych, pcmparNarzucacCeneZakZKartyTowaru, pcmparNarzucacCeneMagZKartyTowaru,
	pcmparNarzucacCenySpZKartyTowaru, pcmparPrefixCKU, pcmparZakladanieCKUNaDokDostawy,
	pcmparReplikacjaAsortymentowDoCentrali, pcmparReplikacjaAsortymentowNaSklepy, pcmparPrzecenyNaSklepach,
	pcmparDokumentySklepoweDoMagazynow, pcmparAktualizacjaStanowMagWgSklepow, pcmparReplikacjaParagonow,
	pcmparOstDostawaWOknieFlag, pcmparPowiazaniaKthWReplu, pcmparPowiazaniaKthZJednym,
	pcmparBlokadaReplikacjiKth, pcmparPowiazaniaTowWReplu, pcmparPowiazaniaTowZJednym,
	pcmparPowiazaniaTowPoIndeks1, pcmparPowiazaniaTowPoNazwie, pcmparPowiazaniaTowUzupelniacKodyDod,
	pcmparKonsolaPorownTowNaSklStanZIstw, pcmparKonsolaZamRapSprzedIloscDni, pcmparRabatyLojalnoscioweWCentrali,
	pcmparRaportyWKarcieTowaruWgSklepow, pcmparUsuwanieTowaruZCKUZeStanemWSklepach, pcmparReplikacjaStanowMinMaxNaSklepy,
	pcmparCentralaTowaryBezCKU, pcmparReplikacjaWzorcowReceptur, pcmparReplikacjaKursowWalut,
	pcmparCenyZakDlaSklepowFranszyzowych, pcmparReplikacjaSzabMenDoWlasnych, pcmparReplikacjaSzabMenDoFranszyzowych,
	pcmparReplikacjaTransakcjiStalychKlientow, pcmparReplikacjaRegulPunktowych, pcmparSumowaniePunktowWCentrali,
	pcmparAutoNowaPozycja, pcmparPomijacRozliczenieFakturyPrzyZapisie, pcmparAutomatyczneKPKWJesliGotowka,
	pcmparEksportEDINowegoDokumentu, pcmparImportEDINaNiepustyDokument, pcmparEDIDomyslnieFiltrowacPoTypieDok,
	pcmparEDIPominOknoGdyOK, pcmparAutoEDINarzucacTyp, pcmparEDIMagazynZPliku,
	pcmparEDIDataZPliku, pcmparEDIDotyczyDokZPliku, pcmparEksportKodowDodNaKasy,
	pcmparPomijacOknoKodTowaru, pcmparPodsumowanieIlosciNaDokumentach, pcmparJMSumowana,
	pcmparProdukcjaZRecepturyJMId, pcmparRecepturaAutoCenaEw, pcmparOstrzegacGdyDokumentStarszyNizDni,
	pcmparPodsumowanieKwotWListachDok, pcmparPoziomCenNaMWZak, pcmparPoziomCenNaRecepturze,
	pcmparPoziomCenNaStracie, pcmparCenaZDostawyPrzyRozchodzieWCenachZak, pcmparRemAktualizacjaCenDet,
	pcmparZaokraglacCenyMagPrzySumowaniu, pcmparZbiorczeRozliczenia, pcmparWewnetrznePrzelicznik,
	pcmparOtwarcieZmianyKasjeraNaZapleczu, pcmparKwotyOtwarciaZmianyKasjera, pcmparOdbioryCzescioweWRozliczeniuZmiany,
	pcmparOdbioryCzescioweTylkoDlaPcPos7, pcmparOdbiorCzesciowyZZasileniem, pcmparEdycjaCenyMagNaNowymMWZak,
	pcmparRegulyRabatowe, pcmparCenaFifoWCenieMag, pcmparCenaEwWCenieMag,
	pcmparDataRejestruNaFakturach, pcmparDowartosciowanieDostawWCentrali, pcmparPodatekNaRemanencieOdWartosci,
	pcmparDodatkowyKomentarzNaDokumentach, pcmparStrataWielokrotnieTenSamTowar, pcmparPrzeliczacVatWStawkach,
	pcmparJakieDokMagDostawcyWRozliczeniach, pcmparKierowcaINrRejestracyjny, pcmparWyborInwentaryzatora,
	pcmparMetodaImportuZKolektora, pcmparCentralnaObslugaReklamacji, pcmparMaxRozmiarZdjeciaReklamacji,
	pcmparTekstyDodatkowe, pcmparPoziomCenNaZwOdbZak, pcmparDataZmianyStawekVAT,
	pcmparZSKTylkoSprawdzarki, pcmparZSKZachowacZakonczonychDobrze, pcmparZSKZachowacZakonczonychZle,
	pcmparZSKNowyUtargZastepujeStary, pcmparZSKLiczbaKasPos7Offline, pcmparZSKRecepturyPrzyImporcie,
	pcmparEdycjaZamowienPcm2www, pcmparKoniecOkresuZamknietego, pcmparKoniecOkresuZamknietegoNaSklepach,
	pcmparNarzucacOkresZamknietyNaSklepy, pcmparRemanentDomyslnieCalosciowy, pcmparDomyslnaDataWaznosciKartyKontr,
	pcmparKilkaKontUJednegoStalegoKlienta, pcmparDrukFirmaNumerRejestrowyBDO, pcmparDostawyWDrodze,
	pcmparNarzucacJmNaSklepy,
	/**
	 * pclparResourcesUrl and pclparParametryCykl use a different prefix from their neighbours but
	 * stay in the same ordinal sequence. The prefix has no effect on type, order or lookup.
	 */
	pclparResourcesUrl,
	pclparParametryCykl,
	/**
	 * Underscores are part of the constant's name, so name() and valueOf include them unchanged.
	 */
	pcmparImportKontr_CEIDG_Token, //Aktualizacja danych kontrahentów - CEIDG - Token
	pcmparImportKontr_GUS_KluczUzytk,//Aktualizacja danych kontrahentów - GUS - Klucz użytkownika

	/**
	 * The blank line above only groups the source. Ordinals continue unbroken from the previous
	 * constant, and the mplatform prefix does not create a separate enum or namespace.
	 */
	mplatformPierwszyStart, //czy to jest pierwsze uruchomienie
	mplatformIdCrm,
	mplatformIdDomyslnyNumerKasy,
	mplatformLastUpdate,
	mplatformLastErrorMsg, //rejestr ostatniego bledu
	mplatformTransmissionDelaySec,
	mplatformPcmPlatform_Version,

	pcmparPasswordCaseSensitive, //rozrozniaj male/duze litery
	pcmparPasswordStrongPassword, //wymuszaj silne hasla
	pcmparPasswordGlobalOverride, //zmiana globalna hasla - tak/nie

	pcmparSerial,

	/**
	 * Because these two come last, new constants can be added after them without changing any
	 * existing ordinal.
	 */
	pcmparSprzedazFaktDoParZNIPPrzed2020,
	/**
	 * The last constant has no trailing comma, so a constant added after it needs one. Since no
	 * class body follows the list, no semicolon is required either.
	 */
	pcmparSprzedazFaktDoParZNIP90Dni
}
