"""Replacement server: the group-buying site (wap.campusdeals.example) of the tuangou screens: the zones
of a city, the deal list for the filters the list page sends, the cities, a deal's page, buying it and
the user's orders page. Deals, cities and orders come from data/tuangou.json; orders bought while the
server runs are kept in memory."""
import math
import re
import time

from common import html, jsonr, load, not_found, page, text

HOST = 'wap.campusdeals.example'
BASE = 'http://%s/tuangou/' % HOST
DATA = load('tuangou.json')
DEALS = {d['id']: d for d in DATA['deals']}
ORDERS = DATA['orders']
SIZE = 10
# The filter values that mean "all".
ANY = ('', '不限地区', '全部分类', '不限范围', '暂无数据')


def deal_of(req):
    try:
        return DEALS.get(int(req.arg('id')))
    except ValueError:
        return None


def zonelist(req):
    """不限地区 and the zones of the city's deals, comma-joined."""
    zones = ['不限地区']
    for d in DATA['deals']:
        if d['city'] == req.arg('city') and d['zone'] not in zones:
            zones.append(d['zone'])
    return text(','.join(zones))


def metres(lng1, lat1, lng2, lat2):
    rad = math.radians
    a = (math.sin(rad(lat2 - lat1) / 2) ** 2
         + math.cos(rad(lat1)) * math.cos(rad(lat2)) * math.sin(rad(lng2 - lng1) / 2) ** 2)
    return 2 * 6371000 * math.asin(math.sqrt(a))


def limit_of(fanwei):
    """周围500米 -> 500, 周围2公里 -> 2000; 不限范围 or anything else -> None."""
    m = re.match(r'周围(\d+)(米|公里)$', fanwei)
    return int(m.group(1)) * (1000 if m.group(2) == '公里' else 1) if m else None


def summary(d):
    item = {k: d[k] for k in ('id', 'title', 'shop', 'address', 'zone', 'fenlei', 'price', 'value', 'sold', 'end',
                              'lng', 'lat')}
    item['url'] = BASE + 'deal.php?id=%d' % d['id']
    return item


SORTS = {'价格最低': (lambda d: d['price'], False), '价格最高': (lambda d: d['price'], True),
         '即将结束': (lambda d: d['end'], False)}


def listing(req):
    """The city's deals for zone, fenlei ("category - sub", a category or a sub-category), key and
    fanwei (a range around lng/lat, applied when the place is known), sorted by paixu (人气最高 by
    default); page p."""
    zone, fenlei, key = req.arg('zone'), req.arg('fenlei'), req.arg('key')
    try:
        here = (float(req.arg('lng')), float(req.arg('lat')))
    except ValueError:
        here = None
    limit = limit_of(req.arg('fanwei'))
    items = []
    for d in DATA['deals']:
        if d['city'] != req.arg('city') or (zone not in ANY and d['zone'] != zone):
            continue
        if fenlei not in ANY and fenlei not in [d['fenlei']] + d['fenlei'].split(' - '):
            continue
        if key not in ANY and not any(key.lower() in d[k].lower() for k in ('title', 'shop', 'fenlei')):
            continue
        item = summary(d)
        if here:
            item['distance'] = int(metres(here[0], here[1], d['lng'], d['lat']))
            if limit and item['distance'] > limit:
                continue
        items.append(item)
    by, desc = SORTS.get(req.arg('paixu'), (lambda d: d['sold'], True))
    items.sort(key=by, reverse=desc)
    try:
        p = int(req.arg('p', '1') or 1)
    except ValueError:
        p = 1
    return jsonr(page(items, p, SIZE))


def citylist(req):
    """The cities by pinyin, each with its number of deals."""
    cities = sorted(DATA['cities'], key=lambda c: c['py'])
    return jsonr([{'name': c['name'], 'py': c['py'], 'num': sum(d['city'] == c['name'] for d in DATA['deals'])}
                  for c in cities])


def deal_page(req):
    d = deal_of(req)
    if not d:
        return not_found()
    return html(d['title'], '<h3>%s</h3><p>%s（%s）</p><p>团购价 ￥%s　原价 ￥%s</p><p>已售 %d　截止 %s</p>'
                '<p><a href="%sbuy.php?id=%d&uid=%s">立即购买</a></p>'
                % (d['title'], d['shop'], d['address'], d['price'], d['value'], d['sold'], d['end'],
                   BASE, d['id'], req.arg('uid', '0')))


def buy(req):
    """Orders the deal for uid, then tells so."""
    d = deal_of(req)
    if not d:
        return not_found()
    uid = req.arg('uid', '0')
    ORDERS.setdefault(uid, []).append({'deal': d['id'], 'time': time.strftime('%Y-%m-%d %H:%M'), 'status': '未消费'})
    return html('下单成功', '<h3>下单成功</h3><p>%s ￥%s</p><p><a href="%sorders.php?uid=%s">我的订单</a></p>'
                % (d['title'], d['price'], BASE, uid))


def orders(req):
    rows = ['<li>%s ￥%s<br>%s %s</li>' % (DEALS[o['deal']]['title'], DEALS[o['deal']]['price'], o['time'], o['status'])
            for o in reversed(ORDERS.get(req.arg('uid'), []))]
    return html('我的订单', '<h3>我的订单</h3>' + ('<ul>%s</ul>' % ''.join(rows) if rows else '<p>暂无订单</p>'))


ROUTES = {
    (HOST, '/tuangou/zonelist.php'): zonelist,
    (HOST, '/tuangou/list.php'): listing,
    (HOST, '/tuangou/citylist.php'): citylist,
    (HOST, '/tuangou/deal.php'): deal_page,
    (HOST, '/tuangou/buy.php'): buy,
    (HOST, '/tuangou/orders.php'): orders,
}
