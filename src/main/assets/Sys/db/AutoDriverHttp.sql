-- Builds AutoDriverHttp.db: sqlite3 AutoDriverHttp.db < AutoDriverHttp.sql
CREATE TABLE Data (ID INTEGER PRIMARY KEY AUTOINCREMENT, SGUID TEXT, Type TEXT, Content TEXT, Date TEXT);
