-- Sample region 7 (Vienna): a second, smaller region for the region picker.
INSERT INTO versions (sqlite) VALUES ('9');

INSERT INTO map_list (map_id, type_id, type_name, map_name, map_name_en) VALUES
    ('1', '1', 'Sights', 'Landmarks', 'Landmarks');

INSERT INTO markers (server_id, name, latitude, longitude, icon_url, map_id, map_name, recommended, address, description) VALUES
    ('2001', 'St. Stephen''s Cathedral', 48.2085, 16.3731, 'http://images.example/files/imgfor/7/2001.jpg', '1', 'Landmarks', 1,
        'Stephansplatz 3, 1010 Wien', 'The Romanesque and Gothic cathedral in the centre.'),
    ('2002', 'Schönbrunn Palace', 48.1845, 16.3122, 'http://images.example/files/imgfor/7/2002.jpg', '1', 'Landmarks', 1,
        'Schönbrunner Schloßstraße 47, 1130 Wien', 'The imperial summer residence with its gardens.');

INSERT INTO left_menu (item_type, item_name, item_url) VALUES
    ('main', 'Main menu', ''),
    ('settings', 'Settings', '');
