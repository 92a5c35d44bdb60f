"""Replacement server: the paths of the local pages (WebViewActivity) on wap.campusapp.example: the metro
database's version and its zip (built from stubs/data/pages_metro.json in MetroUtil's schema), the metro
line maps (stubs/data/pages/<code>.jpg) and the exchange rates (stubs/data/pages_huilv.json)."""
import io
import os
import sqlite3
import tempfile
import time
import zipfile

from common import DATA, ZIPS, Reply, data_file, image, jsonr, load, not_found

WAP = 'wap.campusapp.example'
METRO = load('pages_metro.json')
HUILV = load('pages_huilv.json')
_built = {}


def _minutes(hhmm, add):
    m = int(hhmm[:2]) * 60 + int(hhmm[3:]) + add
    return '%02d:%02d' % (m // 60 % 24, m % 60)


def metro_db():
    """metro.db as MetroUtil reads it: the cities, lines, stations (one id per name in a city, so a name on
    two lines is a change station), each station's times (3 minutes per stop from the end a direction starts
    at: times 0 toward the first station, from the last; times 1 toward the last), exits, and the changes
    (huancheng: at station sid from line l1 to line l2)."""
    fd, path = tempfile.mkstemp(suffix='.db')
    os.close(fd)
    db = sqlite3.connect(path)
    db.executescript('''
        create table t_version (ver text);
        create table metro_city (code text, name text);
        create table metro_line (id integer, name text, seq integer, city text, iscircular text);
        create table metro_station (id integer, name text);
        create table metro_info (lid integer, sid integer, seq text, starttime0 text, endtime0 text,
                                 starttime1 text, endtime1 text);
        create table metro_exit (sid integer, guide_bus text, name text, guide text, guide_street text);
        create table huancheng (sid integer, l1 integer, l2 integer);
        create table result (status text);''')
    db.execute('insert into t_version values (?)', (METRO['ver'],))
    db.execute("insert into result values ('1')")
    sid = 0
    for city in METRO['cities']:
        db.execute('insert into metro_city values (?, ?)', (city['code'], city['name']))
        ids, lines_at = {}, {}
        for seq, line in enumerate(city['lines'], 1):
            db.execute('insert into metro_line values (?, ?, ?, ?, ?)',
                       (line['id'], line['name'], seq, city['code'], '1' if line['circular'] else '0'))
            n = len(line['stations'])
            for i, name in enumerate(line['stations']):
                if name not in ids:
                    sid += 1
                    ids[name] = sid
                    db.execute('insert into metro_station values (?, ?)', (sid, name))
                lines_at.setdefault(name, []).append(line['id'])
                db.execute('insert into metro_info values (?, ?, ?, ?, ?, ?, ?)',
                           (line['id'], ids[name], str(i + 1),
                            _minutes(line['first'], 3 * (n - 1 - i)), _minutes(line['last'], 3 * (n - 1 - i)),
                            _minutes(line['first'], 3 * i), _minutes(line['last'], 3 * i)))
        for name, lids in lines_at.items():
            for l1 in lids:
                for l2 in lids:
                    if l1 != l2:
                        db.execute('insert into huancheng values (?, ?, ?)', (ids[name], l1, l2))
        for name, exits in city['exits'].items():
            for e in exits:
                db.execute('insert into metro_exit values (?, ?, ?, ?, ?)',
                           (ids[name], e['bus'], e['name'], e['guide'], e['street']))
    db.commit()
    db.close()
    with open(path, 'rb') as f:
        data = f.read()
    os.remove(path)
    return data


def metro_zip():
    """metro.zip holding metro.db, built once."""
    if 'metro.zip' not in _built:
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
            z.writestr('metro.db', metro_db())
        _built['metro.zip'] = buf.getvalue()
    return _built['metro.zip']


ZIPS['metro.zip'] = metro_zip


def getdbver(req):
    """{"ver": ...} of a database the server builds (XytUtil.getServerDbver)."""
    return jsonr({'ver': METRO['ver']}) if req.arg('name') == 'metro' else not_found()


def metro_file(req):
    return Reply(metro_zip(), 'application/zip') if os.path.basename(req.path) == 'metro.zip' else not_found()


def metro_map(req):
    """images/<city code>.jpg: the city's line map."""
    name = os.path.basename(req.path)
    path = os.path.join(DATA, 'pages', name)
    return image(data_file(os.path.join('pages', name))) if os.path.isfile(path) else not_found()


def huilv(req):
    """Today's rates: for each currency, yuan per 100 units."""
    return jsonr({'date': time.strftime('%Y-%m-%d'), 'base': HUILV['base'],
                  'list': [{'code': r['code'], 'name': r['name'], 'rate': '%.2f' % (r['cny'] * 100)}
                           for r in HUILV['rates']]})


ROUTES = {
    (WAP, '/getdbver.php'): getdbver,
    (WAP, '/metro/*'): metro_file,
    (WAP, '/images/*'): metro_map,
    (WAP, '/huilv_json.php'): huilv,
}
