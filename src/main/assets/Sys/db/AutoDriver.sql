-- Builds AutoDriver.db: sqlite3 AutoDriver.db < AutoDriver.sql
CREATE TABLE Config (ID INTEGER PRIMARY KEY AUTOINCREMENT, SGUID TEXT, Name TEXT, Value TEXT);
CREATE TABLE ExamResult (GUID TEXT, UGUID TEXT, Date TEXT, BeginDT TEXT, EndDT TEXT, Subject TEXT,
    Score INTEGER NOT NULL, Mileage INTEGER NOT NULL, Line TEXT, DiaryID TEXT, CoachID TEXT, Uploaded TEXT);
CREATE TABLE ExamProject (GUID TEXT, EGUID TEXT, Project TEXT, BeginDT TEXT, EndDT TEXT, Score INTEGER NOT NULL);
CREATE TABLE ExamDetail (ID INTEGER PRIMARY KEY AUTOINCREMENT, EPGUID TEXT, ExamItem TEXT, DeductItem TEXT, Score INTEGER NOT NULL);
CREATE TABLE Lines (ID INTEGER PRIMARY KEY AUTOINCREMENT, SGUID TEXT, Title TEXT, [From] TEXT, Content TEXT, Description TEXT, Date TEXT);
-- Column order is read by position: mIndex, mValue, mReverse
CREATE TABLE IPCSignal (mIndex INTEGER NOT NULL, mValue INTEGER NOT NULL, mReverse TEXT NOT NULL);
-- Column order is read by position from 1: DC .. DH
CREATE TABLE EvaluateDevices (ID INTEGER PRIMARY KEY AUTOINCREMENT, DC TEXT, DT TEXT, DN TEXT, DA TEXT, DV TEXT,
    DI TEXT, UN TEXT, UT TEXT, DQ TEXT, DE TEXT, DH TEXT);
-- CB box status bits: signal type N (SINGAL_TYPE 1..33) sits at bit N-1 of the 40-bit status; the rest are unused
WITH RECURSIVE bit(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM bit WHERE i < 39)
INSERT INTO IPCSignal SELECT i, CASE WHEN i < 33 THEN i + 1 ELSE 0 END, '0' FROM bit;
