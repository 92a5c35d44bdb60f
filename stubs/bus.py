"""Replacement server: the bus hosts, written for this project.
wap.campusbus.example: the notice page, the GPS waiting page, the version of a city's database and the
database itself as db/<code>.zip; wap.bus-query.example: the online line, stop and transfer queries.
All from stubs/data/bus_lines.json; each city's zip holds the SQLite file that BusUtils reads offline
(built here from the same data), so online and offline answers agree.
Run as a script, it builds the app's province and city database src/main/res/raw/weather.db (newbst.db
on the phone) from stubs/data/bus_cities.json."""
import functools
import io
import os
import sqlite3
import sys
import time
import zipfile

from common import ZIPS, Reply, html, jsonr, load, not_found, text

BUS = 'wap.campusbus.example'
QUERY = 'wap.bus-query.example'
LINES = load('bus_lines.json')
# Built zips by city code: the size that getdbsize.php gives and the download are the same bytes.
BUILT = {}


def stop_rows(code):
    """(line, kind, seq, stop) in the order of the city database's stop table: each line's way out
    (kind 0), then its way back (kind 1, the stops reversed) unless it is circular."""
    rows = []
    for line in LINES[code]['lines']:
        rows += [(line['name'], 0, i, s) for i, s in enumerate(line['stops'])]
        if not line['circle']:
            rows += [(line['name'], 1, i, s) for i, s in enumerate(reversed(line['stops']))]
    return rows


def city_db(code):
    """The city's SQLite file: t_version(ver), line(name, circle, info), stop(line, kind, seq, name)."""
    db = sqlite3.connect(':memory:')
    db.executescript('create table android_metadata (locale text);'
                     'create table t_version (ver text);'
                     'create table line (name text, circle integer, info text);'
                     'create table stop (line text, kind integer, seq integer, name text);')
    db.execute("insert into android_metadata values ('zh_CN')")
    db.execute('insert into t_version values (?)', (LINES[code]['ver'],))
    db.executemany('insert into line values (?, ?, ?)',
                   [(l['name'], l['circle'], l['info']) for l in LINES[code]['lines']])
    db.executemany('insert into stop values (?, ?, ?, ?)', stop_rows(code))
    db.commit()
    return db.serialize()


def city_zip(code):
    """db/<code>.zip: one entry named <code>, which the app renames to <code>.db after unzipping."""
    if code not in BUILT:
        out = io.BytesIO()
        with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
            z.writestr(zipfile.ZipInfo(code, (2026, 1, 1, 0, 0, 0)), city_db(code))
        BUILT[code] = out.getvalue()
    return BUILT[code]


for _code in LINES:
    ZIPS[_code + '.zip'] = functools.partial(city_zip, _code)


def db_zip(req):
    name = os.path.basename(req.path)
    return Reply(ZIPS[name](), 'application/zip') if name in ZIPS and req.path == '/db/' + name else not_found()


def checkdb(req):
    city = LINES.get(req.arg('city'))
    return text(city['ver'] if city else 'web_wrong')


def notice(req):
    items = ''.join('<li>%s：%d条线路，离线数据 %s 更新</li>' % (c['name'], len(c['lines']), c['ver'][:8])
                    for c in LINES.values())
    return html('公交提示', '<p>在线查询需要联网；离线查询前请先下载当前城市的数据。</p><ul>%s</ul>' % items)


def gps(req):
    """Where each line's next bus is now: it moves one stop every two minutes."""
    name = req.arg('city')
    city = next((c for c in LINES.values() if c['name'] == name), None)
    if not city:
        return html('GPS候车', '<p>暂无%s的实时公交信息。</p>' % name)
    tick = int(time.time() // 120)
    rows = ''.join('<li>%s（%s—%s）：下一班车在%s</li>' % (
        l['name'], l['stops'][0], l['stops'][-1], l['stops'][(tick + 3 * i) % len(l['stops'])])
        for i, l in enumerate(city['lines']))
    return html('GPS候车', '<h3>%sGPS候车</h3><ul>%s</ul>' % (name, rows))


def checi(req):
    """One line in one direction, as BusCheciResult reads it; row n of result is 'n:stop'."""
    line = next((l for l in LINES.get(req.arg('city'), {}).get('lines', []) if l['name'] == req.arg('checi')), None)
    if not line:
        return jsonr({'subtitle': '没有找到该线路', 'info': '', 'result': [], 'circle': 0, 'status': 'none'})
    stops = line['stops'] if line['circle'] or req.arg('kind') != '1' else line['stops'][::-1]
    subtitle = line['name'] + ('（环线）' if line['circle'] else '（%s—%s）' % (stops[0], stops[-1]))
    return jsonr({'subtitle': subtitle, 'info': line['info'], 'circle': line['circle'], 'status': 'ok',
                  'result': ['%d:%s' % (i + 1, s) for i, s in enumerate(stops)]})


def routes(code, start, end):
    """Direct lines from start to end, then one-change routes, fewest stops first (at most 10); the
    same rows and order as BusUtils.getHuancheng."""
    rows = stop_rows(code)
    by_name, by_way = {}, {}
    for i, r in enumerate(rows):
        by_name.setdefault(r[3], []).append(i)
        by_way.setdefault(r[:2], []).append(i)
    direct, seen = [], set()
    for n, a, b in sorted((rows[b][2] - rows[a][2], a, b) for a in by_name.get(start, [])
                          for b in by_way[rows[a][:2]] if rows[b][3] == end and rows[b][2] > rows[a][2]):
        if rows[a][0] not in seen:
            seen.add(rows[a][0])
            direct.append('%s：%s → %s（%d站）' % (rows[a][0], start, end, n))
    changes = sorted((rows[c][2] - rows[a][2] + rows[e][2] - rows[d][2], a, c, d, e)
                     for a in by_name.get(start, []) for c in by_way[rows[a][:2]] if rows[c][2] > rows[a][2]
                     for d in by_name[rows[c][3]] if rows[d][0] != rows[a][0]
                     for e in by_way[rows[d][:2]] if rows[e][3] == end and rows[e][2] > rows[d][2])
    pairs = set()
    for _, a, c, d, e in changes:
        l1, l2 = rows[a][0], rows[d][0]
        if l1 in seen or l2 in seen or (l1, l2) in pairs:
            continue
        pairs.add((l1, l2))
        direct.append('%s：%s → %s（%d站），换乘%s：%s → %s（%d站）' % (
            l1, start, rows[c][3], rows[c][2] - rows[a][2], l2, rows[c][3], end, rows[e][2] - rows[d][2]))
    return direct[:10]


def inputlist(req):
    """Names joined by '_': type checisel lines whose name holds the word, chezhansel stops whose name
    holds it, chezhan the lines through a stop, zhandian the stops of a line (way out), huancheng the
    routes from word to word2."""
    code, kind = req.arg('city'), req.arg('type')
    word = req.arg('checi') or req.arg('word')
    if code not in LINES:
        return text('')
    lines, rows = LINES[code]['lines'], stop_rows(code)
    if kind == 'checisel':
        names = [l['name'] for l in lines if word in l['name']]
    elif kind == 'chezhansel':
        names = sorted({r[3] for r in rows if word in r[3]})
    elif kind == 'chezhan':
        names = [l['name'] for l in lines if word in l['stops']]
    elif kind == 'zhandian':
        names = [r[3] for r in rows if r[0] == word and r[1] == 0]
    elif kind == 'huancheng':
        names = routes(code, word, req.arg('word2'))
    else:
        return not_found()
    return text('_'.join(names))


ROUTES = {
    (BUS, '/bus/notice.php'): notice,
    (BUS, '/bus/checkdb.php'): checkdb,
    (BUS, '/bus/gps.php'): gps,
    (BUS, '/db/*'): db_zip,
    (QUERY, '/bus/inputlist.php'): inputlist,
    (QUERY, '/bus/checi.php'): checi,
}


def build_newbst(path):
    """newbst.db: province(id, name) in the order of the province list, city(pid, name, code, chcode)
    with the bus database code and the long-distance code, airport(city, name, code)."""
    data = load('bus_cities.json')
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript('create table android_metadata (locale text);'
                     'create table province (id integer primary key, name text);'
                     'create table city (pid integer, name text, code text, chcode text);'
                     'create table airport (city text, name text, code text);')
    db.execute("insert into android_metadata values ('zh_CN')")
    for i, p in enumerate(data['provinces']):
        db.execute('insert into province values (?, ?)', (i, p['name']))
        db.executemany('insert into city values (?, ?, ?, ?)',
                       [(i, c['name'], c['code'], c['chcode']) for c in p['cities']])
    db.executemany('insert into airport values (?, ?, ?)', data['airports'])
    db.commit()
    db.execute('vacuum')
    db.close()


if __name__ == '__main__':
    build_newbst(sys.argv[1] if len(sys.argv) > 1 else os.path.join(
        os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'raw', 'weather.db'))
