-- The firm's data of the ERP server stand-in: three firms (Firm 1; Firm 2, a parcel carrier; Firm 3, a
-- waste collector), two terminals, four users, the main menu of every document type, customers,
-- warehouses, products, barcodes, stock, prices and print templates. Loaded once into the firm's
-- database after schema.sql.

INSERT INTO SrvAccount (UserName, Password) VALUES ('mobos', 'mobos');
-- The APK version an app must run, by its transfer path (GetMandatoryApkVersion[WithUri]): this app, reached
-- without a password, runs the version it has (9.6.1); the address is where that APK lies.
INSERT INTO SrvMandatoryApk (Path, Version, Uri) VALUES ('transfer//si.GARLENO.Mobos/', '9.6.1', 'transfer/si.GARLENO.Mobos/Mobos-9.6.1.apk');
-- The firm that fiscalises: its Slovenian tax number and Croatian OIB, which its fiscal certificate carries.
INSERT INTO SrvFirm (Firm, Name, TaxNumber, Oib) VALUES (1, 'Demo firma d.o.o.', '10452346', '69401873061');
INSERT INTO Terminals (TerminalIdx, TerminalID) VALUES (1, 'Terminal 1'), (2, 'Terminal 2');
INSERT INTO Users (UserIdx, UserName, Password, Firm, Code, TaxNumber) VALUES (1, 'ANA', '1234', 1, 'U1', '12345678'), (2, 'BOR', '5678', 1, 'U2', '87654321');
-- Sett_Type 202: the firm's company id; 201: its ERP id; 10103: a user on a terminal.
INSERT INTO Settings (Sett_Type, Firm, IValue) VALUES (202, 1, 1), (201, 1, 1);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, UserIdx) VALUES (10103, 1, 1, 1), (10103, 1, 1, 2), (10103, 1, 2, 2);
-- The current business year (Variable Firm -1, Type 1) is the server's year.
INSERT INTO Variable (Firm, Type, Name, IValue, CValue, Status) VALUES (-1, 1, 'CurrentYear', 1, strftime('%Y', 'now'), 1);
-- In-store EAN-13 codes carry a weight, price or quantity (Slovenian prefixes 21-28).
INSERT INTO Variable (Firm, Type, Name, IValue, CValue, Status) VALUES (-1, 1, 'PARSE_WEIGHT_PRICE_QUANTITY_SLOVENIA', 1, NULL, 1);

-- Document types: SettingsErpDoc, the main menu rows (Sett_Type 10101) of both users, numbering per
-- terminal (Sett_Type 10106), default warehouses (10118 issue, 10121 receive) and the number mask (DocSettings 15001).
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (1, '8001', 'Pregled zaloge', 11001, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, '8001', 11001, 11, 1, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, '8001', 11001, 11, 'S01', 1002), (10121, 1, 1, '8001', 11001, 11, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, '8001', 11001, 11, 1, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, '8001', 11001, 11, 'S01', 1002), (10121, 1, 2, '8001', 11001, 11, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, '8001', 11001, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, '8001', 11001, 0);
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (2, 'NAR', 'Naročilo kupca', 10016, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'NAR', 10016, 12, 2, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'NAR', 10016, 12, 'S01', 1002), (10121, 1, 1, 'NAR', 10016, 12, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'NAR', 10016, 12, 2, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'NAR', 10016, 12, 'S01', 1002), (10121, 1, 2, 'NAR', 10016, 12, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'NAR', 10016, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'NAR', 10016, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (12, 1, 15001, 'NAR-XXXXX');
-- The order's first head discount is shown (15196) and may be changed (15201).
INSERT INTO DocSettings (DT2_IDD, Firm, Type, IValue) VALUES (12, 1, 15196, 1), (12, 1, 15201, 1);
-- The order names its destination, the van S02 (15188), and, while empty, can be filled with what the terminal
-- sold from there (automatic restock, 15180).
INSERT INTO DocSettings (DT2_IDD, Firm, Type, IValue) VALUES (12, 1, 15188, 1), (12, 1, 15180, 1);
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (3, 'IZD', 'Izdaja blaga', 10003, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'IZD', 10003, 13, 3, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'IZD', 10003, 13, 'S01', 1002), (10121, 1, 1, 'IZD', 10003, 13, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'IZD', 10003, 13, 3, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'IZD', 10003, 13, 'S01', 1002), (10121, 1, 2, 'IZD', 10003, 13, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'IZD', 10003, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'IZD', 10003, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (13, 1, 15001, 'IZD-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (4, 'PRE', 'Prevzem blaga', 10001, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'PRE', 10001, 14, 4, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'PRE', 10001, 14, 'S01', 1002), (10121, 1, 1, 'PRE', 10001, 14, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'PRE', 10001, 14, 4, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'PRE', 10001, 14, 'S01', 1002), (10121, 1, 2, 'PRE', 10001, 14, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'PRE', 10001, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'PRE', 10001, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (14, 1, 15001, 'PRE-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (5, 'MP', 'Maloprodaja', 10009, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'MP', 10009, 15, 5, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'MP', 10009, 15, 'S01', 1002), (10121, 1, 1, 'MP', 10009, 15, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'MP', 10009, 15, 5, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'MP', 10009, 15, 'S01', 1002), (10121, 1, 2, 'MP', 10009, 15, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'MP', 10009, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'MP', 10009, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (15, 1, 15001, 'MP-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (6, 'MEN', 'Menjava blaga', 10024, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'MEN', 10024, 16, 6, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'MEN', 10024, 16, 'S01', 1002), (10121, 1, 1, 'MEN', 10024, 16, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'MEN', 10024, 16, 6, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'MEN', 10024, 16, 'S01', 1002), (10121, 1, 2, 'MEN', 10024, 16, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'MEN', 10024, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'MEN', 10024, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (16, 1, 15001, 'MEN-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (7, 'CPD', 'Dostava paketov (Cvar)', 10029, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'CPD', 10029, 17, 7, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'CPD', 10029, 17, 'S01', 1002), (10121, 1, 1, 'CPD', 10029, 17, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'CPD', 10029, 17, 7, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'CPD', 10029, 17, 'S01', 1002), (10121, 1, 2, 'CPD', 10029, 17, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'CPD', 10029, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'CPD', 10029, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (17, 1, 15001, 'CPD-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (8, 'PD', 'Dostava paketov', 10028, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'PD', 10028, 18, 8, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'PD', 10028, 18, 'S01', 1002), (10121, 1, 1, 'PD', 10028, 18, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'PD', 10028, 18, 8, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'PD', 10028, 18, 'S01', 1002), (10121, 1, 2, 'PD', 10028, 18, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'PD', 10028, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'PD', 10028, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (18, 1, 15001, 'PD-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (9, 'INV', 'Inventura skladišča', 10025, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'INV', 10025, 19, 9, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'INV', 10025, 19, 'S01', 1002), (10121, 1, 1, 'INV', 10025, 19, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'INV', 10025, 19, 9, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'INV', 10025, 19, 'S01', 1002), (10121, 1, 2, 'INV', 10025, 19, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'INV', 10025, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'INV', 10025, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (19, 1, 15001, 'INV-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (10, 'POD', 'Podpis', 90001, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'POD', 90001, 20, 10, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'POD', 90001, 20, 'S01', 1002), (10121, 1, 1, 'POD', 90001, 20, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'POD', 90001, 20, 10, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'POD', 90001, 20, 'S01', 1002), (10121, 1, 2, 'POD', 90001, 20, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'POD', 90001, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'POD', 90001, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (20, 1, 15001, 'POD-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (11, 'MED', 'Medskladiščnica', 10002, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'MED', 10002, 21, 11, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'MED', 10002, 21, 'S01', 1002), (10121, 1, 1, 'MED', 10002, 21, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'MED', 10002, 21, 11, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'MED', 10002, 21, 'S01', 1002), (10121, 1, 2, 'MED', 10002, 21, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'MED', 10002, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'MED', 10002, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (21, 1, 15001, 'MED-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (12, 'BP', 'Blagajniški prejemek', 10020, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'BP', 10020, 22, 12, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'BP', 10020, 22, 'S01', 1002), (10121, 1, 1, 'BP', 10020, 22, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'BP', 10020, 22, 12, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'BP', 10020, 22, 'S01', 1002), (10121, 1, 2, 'BP', 10020, 22, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'BP', 10020, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'BP', 10020, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (22, 1, 15001, 'BP-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (13, 'KOM', 'Komisioniranje prevzema', 10011, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'KOM', 10011, 23, 13, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'KOM', 10011, 23, 'S01', 1002), (10121, 1, 1, 'KOM', 10011, 23, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'KOM', 10011, 23, 13, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'KOM', 10011, 23, 'S01', 1002), (10121, 1, 2, 'KOM', 10011, 23, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'KOM', 10011, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'KOM', 10011, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (23, 1, 15001, 'KOM-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (14, 'SRV', 'Servis na terenu', 10035, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'SRV', 10035, 24, 14, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'SRV', 10035, 24, 'S01', 1002), (10121, 1, 1, 'SRV', 10035, 24, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'SRV', 10035, 24, 14, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'SRV', 10035, 24, 'S01', 1002), (10121, 1, 2, 'SRV', 10035, 24, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'SRV', 10035, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'SRV', 10035, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (24, 1, 15001, 'SRV-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (15, 'BLA', 'Blagajna', 10031, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'BLA', 10031, 25, 15, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'BLA', 10031, 25, 'S01', 1002), (10121, 1, 1, 'BLA', 10031, 25, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'BLA', 10031, 25, 15, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'BLA', 10031, 25, 'S01', 1002), (10121, 1, 2, 'BLA', 10031, 25, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'BLA', 10031, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'BLA', 10031, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (25, 1, 15001, 'BLA-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (16, 'ADR', 'ADR', 10032, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'ADR', 10032, 26, 16, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'ADR', 10032, 26, 'S01', 1002), (10121, 1, 1, 'ADR', 10032, 26, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'ADR', 10032, 26, 16, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'ADR', 10032, 26, 'S01', 1002), (10121, 1, 2, 'ADR', 10032, 26, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'ADR', 10032, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'ADR', 10032, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (26, 1, 15001, 'ADR-XXXXX');
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES (17, 'APP', 'Zunanja aplikacija', 10033, 1, 0, 'S01', 1002, 'S02', 1002, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 1, 'APP', 10033, 27, 17, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 1, 'APP', 10033, 27, 'S01', 1002), (10121, 1, 1, 'APP', 10033, 27, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES (10101, 1, 2, 'APP', 10033, 27, 17, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 1, 2, 'APP', 10033, 27, 'S01', 1002), (10121, 1, 2, 'APP', 10033, 27, 'S02', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 1, 'APP', 10033, 0);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 1, 2, 'APP', 10033, 0);

-- Settings for every document (DT2_IDD -1): printing on, currency, position step.
INSERT INTO DocSettings (DT2_IDD, Firm, Type, IValue, CValue) VALUES (-1, 1, 15045, 1, NULL), (-1, 1, 15123, NULL, 'EUR'), (-1, 1, 15085, 10, NULL), (-1, 1, 15043, 1, NULL), (-1, 1, 15097, 1, NULL);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (27, 1, 15175, 'geo:46.05,14.50');
-- Each document's ERP document (DocSettings 10101): the terminal lists its unsent documents by it.
INSERT INTO DocSettings (DT2_IDD, Firm, Type, CValue) VALUES (11, 1, 10101, '8001'), (12, 1, 10101, 'NAR'), (13, 1, 10101, 'IZD'), (14, 1, 10101, 'PRE'),
  (15, 1, 10101, 'MP'), (16, 1, 10101, 'MEN'), (17, 1, 10101, 'CPD'), (18, 1, 10101, 'PD'), (19, 1, 10101, 'INV'), (20, 1, 10101, 'POD'), (21, 1, 10101, 'MED'),
  (22, 1, 10101, 'BP'), (23, 1, 10101, 'KOM'), (24, 1, 10101, 'SRV'), (25, 1, 10101, 'BLA'), (26, 1, 10101, 'ADR'), (27, 1, 10101, 'APP');

-- Unit types and the other Types rows the screens read.
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (20001, 'KOS', 'Kos', 20, 1), (20002, 'KG', 'Kilogram', 20, 1), (20003, 'L', 'Liter', 20, 1), (20004, 'PAK', 'Paket', 20, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (11001, '8001', 'Pregled zaloge', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10016, 'NAR', 'Naročilo kupca', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10003, 'IZD', 'Izdaja blaga', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10001, 'PRE', 'Prevzem blaga', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10009, 'MP', 'Maloprodaja', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10024, 'MEN', 'Menjava blaga', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10029, 'CPD', 'Dostava paketov (Cvar)', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10028, 'PD', 'Dostava paketov', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10025, 'INV', 'Inventura skladišča', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (90001, 'POD', 'Podpis', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10002, 'MED', 'Medskladiščnica', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10020, 'BP', 'Blagajniški prejemek', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10011, 'KOM', 'Komisioniranje prevzema', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10035, 'SRV', 'Servis na terenu', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10031, 'BLA', 'Blagajna', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10032, 'ADR', 'ADR', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (10033, 'APP', 'Zunanja aplikacija', 100, 1);
INSERT INTO Types (Type, DocumentIdent, DocumentTitle, GroupIdx, Status) VALUES (19101, 'GOT', 'Gotovina', 17, 1), (19102, 'ODL', 'Odloženo plačilo', 17, 1);

-- Customers (Type 1001) and warehouses (Type 1002).
INSERT INTO Customer (Code, Firm, Type, Name_full, Address, City, Post, Country, TaxNumber, DueDuration, Discount, CurrentDebt, LimitAmount, Block, Status, PriceList, ContactPerson, Phone, Email, PrintTemplateKey) VALUES
  ('C001', 1, 1001, 'Trgovina Sonček d.o.o.', 'Cesta 1', 'Ljubljana', '1000', 'SI', 'SI11111111', 30, 0, 120.50, 5000, 0, 1, NULL, 'Maja Novak', '01 111 11 11', 'info@soncek.example', 1),
  ('C002', 1, 1001, 'Bar Luna s.p.', 'Trg 2', 'Maribor', '2000', 'SI', 'SI22222222', 15, 5, 900.00, 1000, 0, 1, NULL, 'Jan Kos', '02 222 22 22', 'luna@bar.example', 1),
  ('C003', 1, 1001, 'Gostilna Pri mostu', 'Obrežje 3', 'Kranj', '4000', 'SI', 'SI33333333', 30, 0, 0, 2000, 1, 1, NULL, 'Eva Zupan', '04 333 33 33', 'most@gostilna.example', 1),
  ('S01', 1, 1002, 'Glavno skladišče', 'Skladiščna 1', 'Ljubljana', '1000', 'SI', NULL, 0, 0, 0, 0, 0, 1, NULL, NULL, NULL, NULL, 1),
  ('S02', 1, 1002, 'Kombi 1', NULL, 'Ljubljana', '1000', 'SI', NULL, 0, 0, 0, 0, 0, 1, NULL, NULL, NULL, NULL, 1);
-- The customers buy from the firm (customer searches outside a sale or receipt list buyers and suppliers).
UPDATE Customer SET Buyer = 1 WHERE Firm = 1 AND Type = 1001;
-- C001 and C002 also supply the firm (the ERP's pickings of receipts name them), so the ERP sends them as
-- suppliers too: a receipt's or a picking's customer search lists suppliers only.
UPDATE Customer SET Supplier = 1 WHERE Firm = 1 AND Type = 1001 AND Code IN ('C001', 'C002');
-- The firm's warehouses are flagged as such (a warehouse search without default warehouses lists them).
UPDATE Customer SET Warehouse = 1 WHERE Firm = 1 AND Type = 1002;
INSERT INTO DeliveryMethod (Firm, Code, Name) VALUES (1, 'OSB', 'Osebni prevzem'), (1, 'DOS', 'Dostava');
INSERT INTO ERPDocPayment (Firm, ERPDocIdd, Type, DefMethod, CashRegister) VALUES (1, 'MP', 19101, 1, 1), (1, 'MP', 19102, 0, 0);

-- Routes of terminal 1: the customers each one visits.
INSERT INTO SrvRoute (TerminalIdx, SubjectList, Name_Full) VALUES (1, 'R1', 'Ljubljana'), (1, 'R2', 'Štajerska'), (2, 'R2', 'Štajerska');
INSERT INTO SrvRouteCustomer (SubjectList, Code, Firm, Type) VALUES ('R1', 'C001', 1, 1001), ('R1', 'C003', 1, 1001), ('R2', 'C002', 1, 1001);
-- The routes as the terminal database holds them: the route's subjects (Subject) and each one's route (Subject_Interconnections), in the order visited.
INSERT INTO Subject (Code, Firm, Type, Name, Status, SIC_Idd) SELECT Code, Firm, Type, Code, 1, rowid FROM SrvRouteCustomer;
INSERT INTO Subject_Interconnections (Curr_Code, Curr_Firm, Curr_Type, Code) SELECT Code, Firm, Type, SubjectList FROM SrvRouteCustomer;

-- Products (Type 1011; AddParam1 N plain, S serials, K lots), their barcodes (BcType 10115 default EAN; the row
-- under the product's own code, no BcType, as the ERP sends one per product: the pack size is read through it)
-- and stock (serials and lots in ObjectSerial); SrvSerial: the serials and lots the ERP knows (GetSerialDetails).
INSERT INTO Products (Code, Firm, Type, Name_full, Unit1, Unit2, Price1, Price2, Price3, PriceMPC, Tax, Pack, Pack2, Categ1, Categ2, BookkeepingType, FixedAsset, Discount, AddParam1, Status) VALUES
  ('P001', 1, 1011, 'Mleko 1 l', 20003, 20004, 0.99, 0.94, 0.89, 1.08, 9.5, 12, 1, 'HRANA', 'OSNOVNO', 0, 0, 0, 'N', 1),
  ('P002', 1, 1011, 'Kruh beli 500 g', 20001, 20004, 1.49, 1.42, 1.34, 1.63, 9.5, 1, 1, 'HRANA', 'OSNOVNO', 0, 0, 0, 'N', 1),
  ('P003', 1, 1011, 'Kava mleta 250 g', 20004, 20004, 3.90, 3.70, 3.51, 4.76, 22.0, 10, 1, 'HRANA', 'OSNOVNO', 0, 0, 0, 'N', 1),
  ('P004', 1, 1011, 'Sladkor 1 kg', 20002, 20004, 1.20, 1.14, 1.08, 1.31, 9.5, 10, 1, 'HRANA', 'OSNOVNO', 0, 0, 0, 'N', 1),
  ('P005', 1, 1011, 'Sok pomaranča 1 l', 20003, 20004, 1.79, 1.70, 1.61, 2.18, 22.0, 6, 1, 'HRANA', 'OSNOVNO', 0, 0, 0, 'N', 1),
  ('P006', 1, 1011, 'Kavni aparat', 20001, 20001, 249.00, 239.00, 229.00, 303.78, 22.0, 1, 1, 'APARATI', 'KAVA', 0, 0, 0, 'S', 1),
  ('P007', 1, 1011, 'Kava v zrnu 1 kg', 20002, 20004, 14.90, 14.20, 13.50, 18.18, 22.0, 6, 1, 'HRANA', 'KAVA', 0, 0, 0, 'K', 1);
INSERT INTO Barcode (BIdd, Firm, Code, Type, BarCode, Status, BcType) VALUES
  (1, 1, 'P001', 1011, '3830000000011', 1, 10115),
  (2, 1, 'P002', 1011, '3830000000028', 1, 10115),
  (3, 1, 'P003', 1011, '3830000000035', 1, 10115),
  (4, 1, 'P004', 1011, '3830000000042', 1, 10115),
  (5, 1, 'P005', 1011, '3830000000059', 1, 10115),
  (6, 1, 'P006', 1011, '3830000000066', 1, 10115),
  (7, 1, 'P007', 1011, '3830000000073', 1, 10115),
  (8, 1, 'P001', 1011, 'P001', 1, NULL), (9, 1, 'P002', 1011, 'P002', 1, NULL), (10, 1, 'P003', 1011, 'P003', 1, NULL),
  (11, 1, 'P004', 1011, 'P004', 1, NULL), (12, 1, 'P005', 1011, 'P005', 1, NULL), (13, 1, 'P006', 1011, 'P006', 1, NULL),
  (14, 1, 'P007', 1011, 'P007', 1, NULL);
INSERT INTO Stock (SIdd, LocCode, LocFirm, LocType, OwnCode, OwnFirm, OwnType, ObjectCode, ObjectFirm, ObjectType, ObjectAmount1, ObjectAmount2, ObjectUnit1, ObjectUnit2, ObjectSerial, ObjectDateTime, Status) VALUES
  (1, 'S01', 1, 1002, 'S01', 1, 1002, 'P001', 1, 1011, 500, 0, 20003, 20004, 'L001-01', '2027-06-30 00:00:00', 1),
  (2, 'S02', 1, 1002, 'S01', 1, 1002, 'P001', 1, 1011, 40, 0, 20003, 20004, 'L001-01', '2027-06-30 00:00:00', 1),
  (3, 'S01', 1, 1002, 'S01', 1, 1002, 'P002', 1, 1011, 500, 0, 20001, 20004, NULL, NULL, 1),
  (4, 'S02', 1, 1002, 'S01', 1, 1002, 'P002', 1, 1011, 40, 0, 20001, 20004, NULL, NULL, 1),
  (5, 'S01', 1, 1002, 'S01', 1, 1002, 'P003', 1, 1011, 500, 0, 20004, 20004, NULL, NULL, 1),
  (6, 'S02', 1, 1002, 'S01', 1, 1002, 'P003', 1, 1011, 40, 0, 20004, 20004, NULL, NULL, 1),
  (7, 'S01', 1, 1002, 'S01', 1, 1002, 'P004', 1, 1011, 500, 0, 20002, 20004, NULL, NULL, 1),
  (8, 'S02', 1, 1002, 'S01', 1, 1002, 'P004', 1, 1011, 40, 0, 20002, 20004, NULL, NULL, 1),
  (9, 'S01', 1, 1002, 'S01', 1, 1002, 'P005', 1, 1011, 500, 0, 20003, 20004, NULL, NULL, 1),
  (10, 'S02', 1, 1002, 'S01', 1, 1002, 'P005', 1, 1011, 40, 0, 20003, 20004, NULL, NULL, 1),
  (11, 'S01', 1, 1002, 'S01', 1, 1002, 'P006', 1, 1011, 1, 0, 20001, 20001, 'SN-1001', '2026-10-01 00:00:00', 1),
  (12, 'S01', 1, 1002, 'S01', 1, 1002, 'P006', 1, 1011, 1, 0, 20001, 20001, 'SN-1002', '2026-10-01 00:00:00', 1),
  (13, 'S01', 1, 1002, 'S01', 1, 1002, 'P006', 1, 1011, 1, 0, 20001, 20001, 'SN-1003', '2026-11-15 00:00:00', 1),
  (14, 'S01', 1, 1002, 'S01', 1, 1002, 'P007', 1, 1011, 60, 0, 20002, 20004, 'K7-2611', '2027-11-30 00:00:00', 1),
  (15, 'S01', 1, 1002, 'S01', 1, 1002, 'P007', 1, 1011, 24, 0, 20002, 20004, 'K7-2612', '2027-12-31 00:00:00', 1);
-- Consignment stock at a customer's location: coffee of the firm's at Bar Luna (C002).
INSERT INTO Stock (SIdd, LocCode, LocFirm, LocType, OwnCode, OwnFirm, OwnType, ObjectCode, ObjectFirm, ObjectType, ObjectAmount1, ObjectAmount2, ObjectUnit1, ObjectUnit2, ObjectSerial, ObjectDateTime, Status) VALUES
  (16, 'C002', 1, 1001, 'S01', 1, 1002, 'P003', 1, 1011, 6, 0, 20004, 20004, NULL, NULL, 1);
INSERT INTO SrvSerial (Code, Firm, Type, Serial, SerDate, Amount, Warehouse, Customer) VALUES ('P001', 1, 1011, 'L001-01', '2027-06-30 00:00:00', 540, 'S01', NULL),
  ('P006', 1, 1011, 'SN-1001', '2026-10-01 00:00:00', 1, 'S01', NULL), ('P006', 1, 1011, 'SN-1002', '2026-10-01 00:00:00', 1, 'S01', NULL),
  ('P006', 1, 1011, 'SN-1003', '2026-11-15 00:00:00', 1, 'S01', NULL),
  ('P007', 1, 1011, 'K7-2611', '2027-11-30 00:00:00', 60, 'S01', NULL), ('P007', 1, 1011, 'K7-2612', '2027-12-31 00:00:00', 24, 'S01', NULL);

-- Price list of customer C002 (5 % off coffee).
INSERT INTO DL_SetSubjPriceItem (acSubject, acIdent, Firm, anPrice, anRebate, anRebate2, anRebate3, acInvoInOut, adDateStart, adDateEnd, ignoreCustomerDiscount) VALUES ('C002', 'P003', 1, 3.70, 5, 0, 0, 'I', '2020-01-01 00:00:00', '2099-12-31 00:00:00', 0);

-- Sales history the ERP holds for the customers (GetCustomer*History, GetCustomerOpenItems).
INSERT INTO SrvHistory (CustomerCode, Firm, DocHead, DocType, DocDate, ProductCode, ProductName, Amount, Price, Discount, Value) VALUES
  ('C001', 1, 'IZD-00041-001', 10003, '2026-11-03 10:00:00', 'P001', 'Mleko 1 l', 24, 0.99, 0, 23.76),
  ('C001', 1, 'IZD-00041-001', 10003, '2026-11-03 10:00:00', 'P003', 'Kava mleta 250 g', 10, 3.90, 0, 39.00),
  ('C002', 1, 'IZD-00042-001', 10003, '2026-11-20 09:30:00', 'P005', 'Sok pomaranča 1 l', 12, 1.79, 5, 20.40);
-- The same documents' positions in the terminal database (PositionHistory): an order made from a history document takes them.
INSERT INTO PositionHistory (DocType, ProductCode, Amount1, Head) SELECT DocType, ProductCode, Amount, DocHead FROM SrvHistory;
INSERT INTO SrvOpenItem (DocumentId, CustomerCode, Firm, CustomerType, DocHead, DocDate, DueDate, Amount, Paid) VALUES (NULL, 'C002', 1, 1001, 'IZD-00042-001', '2026-11-20 09:30:00', '2026-12-05 00:00:00', 20.40, 0);
-- Customer details: the order (DT2 12) shows the customer's contacts (DocSettings 15176), lets them be edited (15177),
-- shows the ERP's history (15206) and open items (15209); debt and limit show on every document (15186). Bar Luna's contact.
INSERT INTO DocSettings (DT2_IDD, Firm, Type, IValue) VALUES (12, 1, 15176, 1), (12, 1, 15177, 1), (12, 1, 15206, 1), (12, 1, 15209, 1), (-1, 1, 15186, 1);
INSERT INTO CustomerContacts (Code, Firm, Type, ContactId, FirstName, LastName, Phone, Email, IsNew, IsDeleted, IsProcessed, InputType) VALUES ('C002', 1, 1001, 0, 'Jan', 'Kos', '02 222 22 22', 'luna@bar.example', 0, 0, 0, 0);
INSERT INTO SrvPhoto (Guid, Data) VALUES ('9b0e4f0e-0000-4000-8000-000000000001', X'89504E470D0A1A0A0000000D494844520000002000000018080200000014316863000000244944415478DA63A80CF5A0296218B560D482510B462D18B560D482510B462D181A1600009257422E4F5E8DA50000000049454E44AE426082');
INSERT INTO ProductPhoto (Guid, Code, Type, Firm, Title, Description, FileFormat, IsDefault) VALUES ('9b0e4f0e-0000-4000-8000-000000000001', 'P003', 1011, 1, 'Kava', 'Embalaža', 'png', 1);

-- Firm 2, a parcel carrier (company id 412, Settings 202): its user CIRIL (terminal 1) sees the parcel
-- delivery (1000PD) and delivers the parcels the ERP put on the terminal as sales (1000IZ, status 7 until
-- opened). Firm 3, a waste collector (company id 411): its user EMA issues waste (EOD) with its package
-- (BookkeepingType E) to a carrier (Transport) and a receiver (Storage) for the waste's document.
INSERT INTO Settings (Sett_Type, Firm, IValue) VALUES (202, 2, 412), (201, 2, 2), (202, 3, 411), (201, 3, 3);
INSERT INTO Users (UserIdx, UserName, Password, Firm, Code, TaxNumber) VALUES (3, 'CIRIL', '4321', 2, 'U3', '11223344'), (4, 'EMA', '2468', 3, 'U4', '55667788');
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, UserIdx) VALUES (10103, 2, 1, 3), (10103, 3, 1, 4);
INSERT INTO SettingsErpDoc (Id, ERPDocIdd, DocName, DocType, Firm, LastUsedDocumentNumber, IssueWareHouseCode, IssueWareHouseType, ReceiveWareHouseCode, ReceiveWareHouseType, AutoGenerateErpNumber) VALUES
  (30, '1000PD', 'Dostava paketov', 10029, 2, 0, 'W1', 1002, NULL, NULL, 0), (31, '1000IZ', 'Izdaja paketov', 10003, 2, 0, 'W1', 1002, NULL, NULL, 0),
  (32, 'EOD', 'Oddaja odpadkov', 10003, 3, 0, 'ES1', 1002, NULL, NULL, 0);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, SubIdx, IValue, PrintTemplateIdd) VALUES
  (10101, 2, 3, '1000PD', 10029, 40, 1, 0, 1), (10101, 2, 3, '1000IZ', 10003, 41, 2, 0, 1), (10101, 3, 4, 'EOD', 10003, 42, 1, 0, 1);
INSERT INTO Settings (Sett_Type, Firm, UserIdx, ErpDocIdd, Doc_Type, DT2_Idd, Code, Type) VALUES (10118, 2, 3, '1000IZ', 10003, 41, 'W1', 1002), (10118, 3, 4, 'EOD', 10003, 42, 'ES1', 1002);
INSERT INTO Settings (Sett_Type, Firm, TerminalIdx, ErpDocIdd, Doc_Type, IValue) VALUES (10106, 2, 1, '1000PD', 10029, 0), (10106, 2, 1, '1000IZ', 10003, 0), (10106, 3, 1, 'EOD', 10003, 0);
INSERT INTO DocSettings (DT2_IDD, Firm, Type, IValue, CValue) VALUES (-1, 2, 15123, NULL, 'EUR'), (-1, 2, 15085, 10, NULL), (41, 2, 15001, NULL, '1000IZ-XXXXX'),
  (-1, 3, 15045, 1, NULL), (-1, 3, 15123, NULL, 'EUR'), (-1, 3, 15085, 10, NULL), (42, 3, 15001, NULL, 'EOD-XXXXX');
INSERT INTO Customer (Code, Firm, Type, Name_full, Address, City, Post, Country, TaxNumber, DueDuration, Discount, CurrentDebt, LimitAmount, Block, Status, Buyer, Transport, Storage, PrintTemplateKey) VALUES
  ('K001', 2, 1001, 'Marko Kovač', 'Vrtna 4', 'Celje', '3000', 'SI', NULL, 0, 0, 0, 1000, 0, 1, 1, 0, 0, 1),
  ('W1', 2, 1002, 'Paketni center', 'Industrijska 1', 'Celje', '3000', 'SI', NULL, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1),
  ('E001', 3, 1001, 'Kovinarstvo Zupan d.o.o.', 'Livarska 7', 'Škofja Loka', '4220', 'SI', 'SI44444444', 30, 0, 0, 5000, 0, 1, 1, 0, 0, 1),
  ('E002', 3, 1001, 'Prevozi Hribar s.p.', 'Cesta 9', 'Kranj', '4000', 'SI', 'SI55555555', 30, 0, 0, 0, 0, 1, 1, 1, 0, 1),
  ('E003', 3, 1001, 'Center za odpadke d.o.o.', 'Deponija 1', 'Ljubljana', '1000', 'SI', 'SI66666666', 30, 0, 0, 0, 0, 1, 1, 0, 1, 1),
  ('ES1', 3, 1002, 'Zbirni center', 'Deponija 1', 'Ljubljana', '1000', 'SI', NULL, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1);
INSERT INTO Products (Code, Firm, Type, Name_full, Unit1, Unit2, Price1, Price2, Price3, PriceMPC, Tax, Pack, Pack2, Categ1, Categ2, BookkeepingType, FixedAsset, Discount, AddParam1, Status) VALUES
  ('PAK1', 2, 1011, 'Paket do 5 kg', 20001, 20001, 4.50, 4.50, 4.50, 5.49, 22.0, 1, 1, 'PAKETI', 'PAKETI', 'B', 0, 0, 'N', 1),
  ('OD1', 3, 1011, 'Odpadna kovinska embalaža', 20002, 20002, 0.10, 0.10, 0.10, 0.12, 22.0, 1, 1, 'ODPADKI', 'KOVINE', 'B', 0, 0, 'N', 1),
  ('PK1', 3, 1011, 'Zabojnik 1 m3', 20001, 20001, 0, 0, 0, 0, 22.0, 1, 1, 'EMBALAŽA', 'ZABOJNIKI', 'E', 0, 0, 'N', 1);
INSERT INTO Object (Code, Firm, Type, Name) VALUES ('OD1', 3, 1011, '15 01 04'), ('PK1', 3, 1011, '15 01 06');
INSERT INTO Barcode (BIdd, Firm, Code, Type, BarCode, Status, BcType) VALUES (20, 2, 'PAK1', 1011, '3832000000016', 1, 10115), (21, 3, 'OD1', 1011, '3833000000015', 1, 10115), (22, 3, 'PK1', 1011, '3833000000022', 1, 10115),
  (23, 2, 'PAK1', 1011, 'PAK1', 1, NULL), (24, 3, 'OD1', 1011, 'OD1', 1, NULL), (25, 3, 'PK1', 1011, 'PK1', 1, NULL);
INSERT INTO Stock (SIdd, LocCode, LocFirm, LocType, OwnCode, OwnFirm, OwnType, ObjectCode, ObjectFirm, ObjectType, ObjectAmount1, ObjectAmount2, ObjectUnit1, ObjectUnit2, ObjectSerial, ObjectDateTime, Status) VALUES
  (20, 'ES1', 3, 1002, 'ES1', 3, 1002, 'OD1', 3, 1011, 1000, 0, 20002, 20002, NULL, NULL, 1), (21, 'ES1', 3, 1002, 'ES1', 3, 1002, 'PK1', 3, 1011, 20, 0, 20001, 20001, NULL, NULL, 1),
  (22, 'W1', 2, 1002, 'W1', 2, 1002, 'PAK1', 2, 1011, 1, 0, 20001, 20001, NULL, NULL, 1);
-- The parcel the ERP gave the carrier's terminal: a sale of firm 2 with its delivery note, its position (Changed,
-- so the terminal may update it) with its stock row and link, and its ERP head (PartB, the ERP document).
INSERT INTO Head (Head, DocType, Firm, Code, Type, Status, DTCreation, SourceWarehouseCode, SourceWarehouseType) VALUES ('1000IZ-00001', 10003, 2, 'K001', 1001, 7, '2026-12-15 08:00:00', 'W1', 1002);
INSERT INTO DelNote (Status, DelNote, DocType, Firm, Head) VALUES (7, '0', 10003, 2, '1000IZ-00001');
INSERT INTO Position (Head, DocType, Firm, DelNote, Position, Code, Type, Amount1, ExpectedAmount, Unit1, Price1, Price2, Discount, Changed, Status) VALUES ('1000IZ-00001', 10003, 2, '0', 10, 'PAK1', 1011, 0, 1, 20001, 4.50, 4.50, 0, 1, 1);
INSERT INTO Stock (SIdd, LocCode, LocFirm, LocType, OwnCode, OwnFirm, OwnType, ObjectCode, ObjectFirm, ObjectType, ObjectAmount1, ObjectAmount2, ObjectUnit1, ObjectUnit2, Status) VALUES (23, 'W1', 2, 1002, 'K001', 2, 1001, 'PAK1', 2, 1011, 0, 0, 20001, 20001, 9);
INSERT INTO Documents_stock_link (DIdd, Firm, DocType, SIdd, Head, DelNote, Position, Status) VALUES (8001, 2, 10003, 23, '1000IZ-00001', '0', 10, 1);
INSERT INTO ErpHeads (EHIdd, ErpDocIdd, Firm, Status, PartA, PartB, PartC) VALUES (8001, '1000IZ', 2, 1, '0000001', '1000IZ', '26');
INSERT INTO HeadLinkErpHeads (LinkIdd, EHIdd, Head, DocType, Firm, Status) VALUES (8001, 8001, '1000IZ-00001', 10003, 2, 1);
-- The waste collector's print template for its user's sales (Sett_Type 18003).
INSERT INTO PrintTemplates (TemplateIdd, Firm, PrintTemplateKey, Content) VALUES (1, 3, 1, X'3C68746D6C3E3C626F64793E3C212D2D207072696E746572496E6974202D2D3E3C623E24686561644D6F626F73446F63756D656E744E6F243C2F623E3C62723E2468656164437573745368697070696E675469746C6531243C62723E3C2F626F64793E3C2F68746D6C3E');
INSERT INTO Settings (Sett_Type, Firm, UserIdx, Type, PrintTemplateIdd) VALUES (18003, 3, 4, 10003, 1);

-- The firm's print template (StringTemplate HTML, binary as the ERP stores it) for its customers'
-- documents of every type (Sett_Type 18003).
INSERT INTO PrintTemplates (TemplateIdd, Firm, PrintTemplateKey, Content) VALUES (1, 1, 1, X'3C68746D6C3E3C626F64793E3C212D2D207072696E746572496E6974202D2D3E3C623E24686561644D6F626F73446F63756D656E744E6F243C2F623E3C62723E2468656164437573745368697070696E675469746C6531243C62723E3C2F626F64793E3C2F68746D6C3E');
INSERT INTO Settings (Sett_Type, Firm, Type, PrintTemplateIdd) SELECT 18003, Firm, DocType, 1 FROM SettingsErpDoc WHERE Firm = 1 AND DocType NOT IN (10031, 10032);
-- The cash register and ADR print no customer's document, so they take a template without a customer key.
INSERT INTO PrintTemplates (TemplateIdd, Firm, PrintTemplateKey, Content) VALUES (2, 1, NULL, X'3C68746D6C3E3C626F64793E3C212D2D207072696E746572496E6974202D2D3E3C623E24686561644D6F626F73446F63756D656E744E6F243C2F623E3C62723E4144522024706F736974696F6E7341647253756D243C62723E3C2F626F64793E3C2F68746D6C3E');
INSERT INTO Settings (Sett_Type, Firm, Type, PrintTemplateIdd) VALUES (18003, 1, 10031, 2), (18003, 1, 10032, 2);

-- Orders the ERP assigns for picking (ErpDocIdd KOM) and field service (SRV): the heads the terminal
-- lists (GetAssignedDocumentHeads) and the document it takes (GetPickingDocumentData), as JSON.
INSERT INTO SrvOrder (Firm, DocType, Head, ErpDocIdd, TerminalIdx, UserIdx, Status, CustomerCode, CustomerType, DeliveryName, DeliveryAddress, DTAdd1, PartA, PartB, PartC, Note, Json) VALUES (1, 10011, 'NAR-00007-ERP', 'KOM', NULL, NULL, 0, 'C001', 1001, 'Trgovina Sonček d.o.o.', 'Cesta 1, Ljubljana', '2026-12-18 00:00:00', '0000007', 'NAR', '26', 'Dostava do 10h', '{"Head": [{"DocType": 10011, "Firm": 1, "Head": "NAR-00007-ERP", "Code": "C001", "Type": 1001, "Status": 6, "UserIdx": 1, "DTCreation": "2026-12-15T08:00:00", "DTAdd1": "2026-12-18T00:00:00", "DeliveryName": "Trgovina Sonček d.o.o.", "Notes": "Dostava do 10h", "SourceWarehouseCode": "S01", "SourceWarehouseType": 1002}], "Position": [{"DocType": 10011, "Firm": 1, "Head": "NAR-00007-ERP", "EHIdd": 7001, "Position": 10, "Code": "P001", "Type": 1011, "Amount1": 0, "ExpectedAmount": "24", "Unit1": 20003, "Price1": 0.99, "Price2": 0.99, "Discount": 0, "Status": 1}, {"DocType": 10011, "Firm": 1, "Head": "NAR-00007-ERP", "EHIdd": 7001, "Position": 20, "Code": "P003", "Type": 1011, "Amount1": 0, "ExpectedAmount": "5", "Unit1": 20004, "Price1": 3.9, "Price2": 3.9, "Discount": 0, "Status": 1}], "ErpHeads": [{"EHIdd": 7001, "ErpDocIdd": "NAR", "Firm": 1, "Status": 1, "PartA": "0000007", "PartB": "NAR", "PartC": "26"}], "HeadLinkErpHeads": [{"LinkIdd": 1, "EHIdd": 7001, "Head": "NAR-00007-ERP", "DocType": 10011, "Firm": 1, "Status": 1}], "DelNote": [], "Stock": [], "Documents_Stock_link": []}');
INSERT INTO SrvOrder (Firm, DocType, Head, ErpDocIdd, TerminalIdx, UserIdx, Status, CustomerCode, CustomerType, DeliveryName, DeliveryAddress, DTAdd1, PartA, PartB, PartC, Note, Json) VALUES (1, 10035, 'SRV-00003-ERP', 'SRV', NULL, NULL, 0, 'C002', 1001, 'Bar Luna s.p.', 'Trg 2, Maribor', '2026-12-19 00:00:00', '0000003', 'SRV', '26', 'Aparat za kavo ne greje', '{"Head": [{"DocType": 10035, "Firm": 1, "Head": "SRV-00003-ERP", "Code": "C002", "Type": 1001, "Status": 6, "UserIdx": 1, "DTCreation": "2026-12-14T09:00:00", "DTAdd1": "2026-12-19T00:00:00", "DeliveryName": "Bar Luna s.p.", "Notes": "Aparat za kavo ne greje"}], "Position": [{"DocType": 10035, "Firm": 1, "Head": "SRV-00003-ERP", "EHIdd": 7003, "Position": 10, "Code": "P003", "Type": 1011, "Amount1": 1, "Unit1": 20004, "Price1": 3.9, "Price2": 3.9, "Discount": 0, "Status": 1, "ServiceGroupId": 1, "ServicePosition": 1}], "HeadServiceInfo": [{"Firm": 1, "Head": "SRV-00003-ERP", "DocType": 10035, "OpeningDate": "2026-12-14T09:00:00", "FirstName": "Jan", "LastName": "Kos", "PhoneNo": "02 222 22 22", "Email": "luna@bar.example", "DeliveryAdress": "Trg 2, Maribor", "WorkDescription": "Pregled grelca", "ActivationDate": "2026-12-14T09:00:00", "ScheduledServiceDate": "2026-12-19T10:00:00", "ServiceTimeFrom": "10:00", "ServiceTimeTo": "12:00", "Status": 1}], "ErpHeads": [{"EHIdd": 7003, "ErpDocIdd": "SRV", "Firm": 1, "Status": 1, "PartA": "0000003", "PartB": "SRV", "PartC": "26"}], "HeadLinkErpHeads": [{"LinkIdd": 7003, "EHIdd": 7003, "Head": "SRV-00003-ERP", "DocType": 10035, "Firm": 1, "Status": 1}], "DelNote": [], "Stock": [], "Documents_Stock_link": []}');

-- ADR (10032): the dangerous goods on the ERP's orders the terminal carries. Picking (KOM, DT2 23) counts ADR
-- (DocSettings 15170) and is made from the ERP's orders (Settings 10128: KOM from NAR). The order NAR-00009-ERP,
-- already on the terminal (status 6), carries gas cartridges (0.19 kg, transport category 2) and thinner (1 l, category 3).
INSERT INTO DocSettings (DT2_IDD, Firm, Type, IValue, CValue) VALUES (23, 1, 15170, 1, NULL), (23, 1, 10101, NULL, 'KOM');
INSERT INTO Settings (Sett_Type, Firm, ErpDocIdd, Doc_Type, CValue) VALUES (10128, 1, 'KOM', 10011, 'NAR');
INSERT INTO Products (Code, Firm, Type, Name_full, Unit1, Unit2, Price1, Price2, Price3, PriceMPC, Tax, Pack, Pack2, Categ1, Categ2, BookkeepingType, FixedAsset, Discount, AddParam1, Status, AdrCategory, AdrCategoryAmountFactor) VALUES
  ('P008', 1, 1011, 'Plinska kartuša 190 g', 20001, 20004, 2.90, 2.80, 2.70, 3.54, 22.0, 24, 1, 'TEHNIKA', 'PLIN', 0, 0, 0, 'N', 1, 2, 0.19),
  ('P009', 1, 1011, 'Razredčilo 1 l', 20003, 20004, 4.50, 4.30, 4.10, 5.49, 22.0, 12, 1, 'TEHNIKA', 'BARVE', 0, 0, 0, 'N', 1, 3, 1);
INSERT INTO Barcode (BIdd, Firm, Code, Type, BarCode, Status, BcType) VALUES (15, 1, 'P008', 1011, 'P008', 1, NULL), (16, 1, 'P009', 1011, 'P009', 1, NULL);
INSERT INTO Head (Head, DocType, Firm, Code, Type, Status, DTCreation, SourceWarehouseCode, SourceWarehouseType) VALUES ('NAR-00009-ERP', 10011, 1, 'C002', 1001, 6, '2026-12-16 08:00:00', 'S01', 1002);
INSERT INTO Position (Head, DocType, Firm, Position, Code, Type, Amount1, Amount2, ExpectedAmount, Unit1, Price1, Price2, Discount, Status, EHIdd) VALUES
  ('NAR-00009-ERP', 10011, 1, 10, 'P008', 1011, 0, 20, 20, 20001, 2.90, 2.90, 0, 1, 7009), ('NAR-00009-ERP', 10011, 1, 20, 'P009', 1011, 0, 6, 6, 20003, 4.50, 4.50, 0, 1, 7009);
INSERT INTO ErpHeads (EHIdd, ErpDocIdd, Firm, Status, PartA, PartB, PartC) VALUES (7009, 'NAR', 1, 1, '0000009', 'NAR', '26');
INSERT INTO HeadLinkErpHeads (LinkIdd, EHIdd, Head, DocType, Firm, Status) VALUES (7009, 7009, 'NAR-00009-ERP', 10011, 1, 1);

-- Extra product information of the ERP (GetCustomProductInfo).
INSERT INTO _NJIVA_JMD_SetItem (Code, Firm, Type, Cena, zaloga, narkup, razpol, rezerv, zaizd, nardob, naklad, razklad, proizv, PrviDN, DatDN) VALUES ('P003', 1, 1011, 3.90, 540, '10', '530', '10', '0', '100', 'S01', 'S02', 'Kavarna d.d.', 'DN-1', '2026-12-20');

-- Every Settings row has its own SettIdd (the terminal sends it back with the document numbers).
UPDATE Settings SET SettIdd = rowid;
