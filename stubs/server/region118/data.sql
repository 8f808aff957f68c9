-- Sample region 118 (Prague): the rows the content-server replacement puts into the region
-- database it builds from ../schema.sql.
INSERT INTO versions (sqlite) VALUES ('9');

INSERT INTO map_list (map_id, type_id, type_name, map_name, map_name_en, map_name_ru) VALUES
    ('1', '1', 'Sights', 'Landmarks', 'Landmarks', 'Достопримечательности'),
    ('2', '1', 'Sights', 'Churches', 'Churches', 'Храмы'),
    ('3', '2', 'Museums', 'Museums', 'Museums', 'Музеи'),
    ('4', '3', 'Parks', 'Parks and gardens', 'Parks and gardens', 'Парки и сады');

INSERT INTO markers (server_id, name, latitude, longitude, icon_url, more_info_url, map_id, map_name, recommended,
        author, gallery_author, gallery, address, description, tel_ext, website, email, opening_hours,
        descriptionAuthor, descriptionUrl, ratingPlus, ratingMinus) VALUES
    ('1001', 'Prague Castle', 50.0911, 14.4016, 'http://images.example/files/imgfor/118/1001.jpg', '', '1', 'Landmarks', 1,
        'P. Dvorak', 'P. Dvorak', 'http://images.example/files/imgfor/118/1001_1.jpg', 'Hradčany, 119 08 Praha 1',
        'The largest ancient castle complex in the world, seat of the Czech head of state.', '+420 224 373 368',
        'http://castle.example', '', '9:00-17:00', 'a1', 'http://encyclopedia.example/Prague_Castle', 120, 4),
    ('1002', 'Charles Bridge', 50.0865, 14.4114, 'http://images.example/files/imgfor/118/1002.jpg', '', '1', 'Landmarks', 1,
        'M. Svoboda', 'M. Svoboda', 'http://images.example/files/imgfor/118/1002_1.jpg', 'Karlův most, 110 00 Praha 1',
        'A stone bridge over the Vltava with thirty statues, built from 1357.', '', '', '', '0:00-24:00', 'a1',
        'http://encyclopedia.example/Charles_Bridge', 98, 2),
    ('1003', 'Old Town Square', 50.0875, 14.4213, 'http://images.example/files/imgfor/118/1003.jpg', '', '1', 'Landmarks', 1,
        'J. Novak', 'J. Novak', '', 'Staroměstské náměstí, 110 00 Praha 1',
        'The historic square with the astronomical clock.', '', '', '', '', 'a1', '', 87, 3),
    ('1004', 'St. Vitus Cathedral', 50.0909, 14.4005, 'http://images.example/files/imgfor/118/1004.jpg', '', '2', 'Churches', 1,
        'P. Dvorak', '', '', 'III. nádvoří 48/2, 119 01 Praha 1', 'Gothic cathedral inside the castle.', '', '', '',
        '9:00-16:00', 'a1', '', 75, 1),
    ('1005', 'Church of Our Lady before Týn', 50.0878, 14.4229, 'http://images.example/files/imgfor/118/1005.jpg', '', '2', 'Churches', 0,
        'J. Novak', '', '', 'Staroměstské náměstí, 110 00 Praha 1', 'Twin-towered Gothic church.', '', '', '', '', 'a1', '', 40, 1),
    ('1006', 'National Museum', 50.0789, 14.4306, 'http://images.example/files/imgfor/118/1006.jpg', '', '3', 'Museums', 1,
        'L. Cerna', '', '', 'Václavské náměstí 68, 110 00 Praha 1', 'Natural history and history collections.',
        '+420 224 497 111', 'http://museum.example', 'info@museum.example', '10:00-18:00', 'a1', '', 66, 5),
    ('1007', 'Jewish Museum', 50.0903, 14.4183, 'http://images.example/files/imgfor/118/1007.jpg', '', '3', 'Museums', 0,
        'L. Cerna', '', '', 'Maiselova 15, 110 00 Praha 1', 'Synagogues and the Old Jewish Cemetery.', '', '', '',
        '9:00-18:00', 'a1', '', 52, 2),
    ('1008', 'Petřín Hill', 50.0833, 14.3950, 'http://images.example/files/imgfor/118/1008.jpg', '', '4', 'Parks and gardens', 0,
        'M. Svoboda', '', '', 'Petřínské sady, 118 00 Praha 1', 'A park on a hill with a lookout tower.', '', '', '',
        '', 'a1', '', 44, 0),
    ('1009', 'Letná Park', 50.0962, 14.4244, 'http://images.example/files/imgfor/118/1009.jpg', '', '4', 'Parks and gardens', 0,
        'M. Svoboda', '', '', 'Letenské sady, 170 00 Praha 7', 'A park above the river with a view of the old town.',
        '', '', '', '', 'a1', '', 31, 1);

INSERT INTO markers_license (authorId, author, authorUrl, license) VALUES
    ('a1', 'City Guide authors', 'http://guide.example/authors', '<a href="https://creativecommons.org/licenses/by-sa/3.0/">CC BY-SA 3.0</a>');

INSERT INTO restaurants (server_id, name, latitude, longitude, formattedAddress, phone, site, menu, price, ratingPlus, recommended) VALUES
    ('4b0587a1f964a52078a422e3', 'U Fleků', 50.0786, 14.4177, 'Křemencova 11, Praha 1', '+420 224 934 019', 'http://ufleku.example', '', 2, 8.1, 1),
    ('4b0587a1f964a52078a422e4', 'Lokál Dlouhá', 50.0904, 14.4254, 'Dlouhá 33, Praha 1', '+420 222 316 265', 'http://lokal.example', '', 2, 8.9, 1),
    ('4b0587a1f964a52078a422e5', 'Café Louvre', 50.0818, 14.4186, 'Národní 22, Praha 1', '+420 224 930 949', 'http://louvre.example', '', 2, 8.4, 0),
    ('4b0587a1f964a52078a422e6', 'Kampa Park', 50.0866, 14.4081, 'Na Kampě 8b, Praha 1', '+420 296 826 102', 'http://kampapark.example', '', 4, 8.7, 0);

INSERT INTO hotels (idhotel, latitude, longitude, name_ru, name_en, address_ru, address_en, stars, rating, pricefrom, popularity, countphotos) VALUES
    (277001, 50.0862, 14.4201, 'Отель Старый город', 'Old Town Hotel', 'Прага 1', 'Praha 1', 4, 86, 95, 320, 3),
    (277002, 50.0890, 14.4050, 'Отель Мала Страна', 'Lesser Town Inn', 'Прага 1', 'Praha 1', 3, 81, 70, 210, 2),
    (277003, 50.0800, 14.4290, 'Отель Вацлав', 'Wenceslas Square Hotel', 'Прага 1', 'Praha 1', 5, 90, 180, 150, 4);

INSERT INTO left_menu (item_type, item_name, item_url) VALUES
    ('main', 'Main menu', ''),
    ('favorites', 'Favourites', ''),
    ('route', 'Day routes', ''),
    ('picture', 'Metro map', 'http://images.example/files/imgfor/118/metro.png'),
    ('apps_relations', 'Other city guides', ''),
    ('premium_access', 'Premium', ''),
    ('guide', 'Travel guide', ''),
    ('map_settings', 'Map settings', ''),
    ('regions', 'Change region', ''),
    ('settings', 'Settings', ''),
    ('contact_us', 'Contact us', 'mailto:guide@cityguide.example');

INSERT INTO hotels (idhotel, latitude, longitude, name_ru, name_en, address_ru, address_en, stars, rating, pricefrom, popularity, countphotos) VALUES
    (277004, 50.0750, 14.4380, 'Хостел Винограды', 'Vinohrady Hostel', 'Прага 2', 'Praha 2', 0, 0, 25, 90, 1);

-- Point pages: each point's information JSON with its photos (contentserver.PoiInfo, poi_gallery.txt).
UPDATE markers SET more_info_url = 'http://mt.cityguide.example/api/poiinfo/appId/118/serverId/' || server_id;
