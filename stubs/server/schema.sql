-- Stands in for: the schema of the region database the content server builds and the app
-- downloads (Settings.getDbFileName). The app opens that file as it is and never creates it; the
-- content-server replacement builds its sample region database from this file.
-- Readers: com.beldario.cityguides118.database.* (the region tables), helpers.MarkersHelper,
-- com.evrotro.hotels.helpers.DbHotelHelper (hotels) and menu.LeftMenuSqlAdapter (left_menu).

-- VersionTable: the schema version in the first row; above 1 the markers have the contact,
-- opening-hours and rating columns.
CREATE TABLE versions (sqlite TEXT);

-- MarkersTable: the points (attractions); map_id is the point's category, a map_list row.
-- favorite (0/1) is the one column the app writes.
CREATE TABLE markers (
    id INTEGER PRIMARY KEY,
    server_id TEXT,
    name TEXT,
    latitude REAL,
    longitude REAL,
    icon_url TEXT,
    more_info_url TEXT,
    favorite INTEGER DEFAULT 0,
    map_id TEXT,
    map_name TEXT,
    recommended INTEGER DEFAULT 0,
    author TEXT,
    gallery_author TEXT,
    gallery TEXT,
    user_point INTEGER DEFAULT 0,
    address TEXT,
    description TEXT,
    tel_ext TEXT,
    website TEXT,
    email TEXT,
    opening_hours TEXT,
    descriptionAuthor TEXT,
    descriptionUrl TEXT,
    ratingPlus INTEGER DEFAULT 0,
    ratingMinus INTEGER DEFAULT 0
);

-- MapList: the point categories, named in each language (map_name_<lang>); type_id groups them
-- into the attraction categories of the main screen (MarkersHelper), type_name names the group.
CREATE TABLE map_list (
    id INTEGER PRIMARY KEY,
    map_id TEXT,
    type_id TEXT,
    type_name TEXT,
    map_name TEXT,
    map_name_en TEXT,
    map_name_ru TEXT
);

-- MarkersLicense: authors and licences (HTML) of the descriptions (markers.descriptionAuthor).
CREATE TABLE markers_license (
    authorId TEXT,
    author TEXT,
    authorUrl TEXT,
    license TEXT
);

-- RestaurantsTable: the restaurants (server_id is the Foursquare venue id).
CREATE TABLE restaurants (
    id INTEGER PRIMARY KEY,
    server_id TEXT,
    name TEXT,
    latitude REAL,
    longitude REAL,
    formattedAddress TEXT,
    phone TEXT,
    site TEXT,
    menu TEXT,
    price INTEGER,
    ratingPlus REAL,
    recommended INTEGER DEFAULT 0
);

-- HotelsTable / DbHotelHelper (table name passed as the "table_name" extra): the hotels.
CREATE TABLE hotels (
    idhotel INTEGER,
    latitude REAL,
    longitude REAL,
    name_ru TEXT,
    name_en TEXT,
    address_ru TEXT,
    address_en TEXT,
    stars INTEGER,
    rating INTEGER,
    pricefrom INTEGER,
    popularity INTEGER,
    countphotos INTEGER
);

-- LeftMenuSqlAdapter: the rows of the left menu.
CREATE TABLE left_menu (
    id INTEGER PRIMARY KEY,
    item_type TEXT,
    item_name TEXT,
    item_url TEXT
);
