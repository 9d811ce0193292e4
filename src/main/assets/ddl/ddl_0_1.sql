-- Version 0 to 1 of core.db (common/db/DatabaseHelper).
-- The reader trims each line and joins the lines without a separator, drops lines that start
-- with "--" and splits the text at ";". So every line ends at a token boundary and no line
-- carries a trailing comment.
-- The tables and columns are those of db/DietDbHelper.onCreate.
CREATE TABLE T_TRAIN (
_id INTEGER PRIMARY KEY,
_count INTEGER,
start_time DATETIME,
end_time DATETIME,
counts INTEGER,
start_plaece TEXT,
end_place TEXT,
distance INTEGER,
average_speed INTEGER,
send_flag INTEGER,
time_span LONG,
train_type INTEGER DEFAULT '1',
calories INTEGER DEFAULT '0',
weight FLOAT DEFAULT '0',
status INTEGER DEFAULT '0',
map_url TEXT,
rally_id INTEGER DEFAULT '-1',
location_table_id INTEGER DEFAULT '0',
con_flag INTEGER DEFAULT '0',
is_deleted INTEGER DEFAULT '0',
rowid INTEGER DEFAULT '0'
);
CREATE TABLE T_LOCATION (
_id INTEGER PRIMARY KEY,
train_id INTEGER,
_count INTEGER,
timestamp DATETIME,
latitude DOUBLE,
longitude DOUBLE,
altitude DOUBLE,
speed FLOAT,
distance INTEGER,
train_type INTEGER DEFAULT '999',
heartrate FLOAT,
cadence FLOAT,
con_flag INTEGER DEFAULT '0',
is_deleted INTEGER DEFAULT '0',
parent_rowid INTEGER DEFAULT '0',
rowid INTEGER DEFAULT '0'
);
CREATE TABLE T_RALLY (
_id INTEGER PRIMARY KEY,
rally_id INTEGER,
status INTEGER DEFAULT '0',
now_distance LONG DEFAULT '0',
start_time DATETIME,
end_time DATETIME,
train_type INTEGER DEFAULT '-1',
con_flag INTEGER DEFAULT '0',
rowid INTEGER DEFAULT '0'
);
