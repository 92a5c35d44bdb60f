"""Replacement server: the shop paths. The item list of the 特惠包邮 and keyword pages, an item's detail
(wap.mall.example tmall/guangdetail.php, wap.campus-app.example tmall/itemget.php), its sales line
(tmall/getcrate.php on both hosts), the item and shop pages that the shop browser opens, and the pictures
(one solid colour each, from the item or shop data), all from stubs/data/shop.json."""
import os
import re
import struct
import zlib

from common import html, image, jsonr, load, not_found, page

MALL = 'wap.mall.example'
CAMPUS_APP = 'wap.campus-app.example'
DATA = load('shop.json')
SHOPS = DATA['shops']
ITEMS = {item['id']: item for item in DATA['items']}
PAGE_SIZE = 6


def pic(key):
    """A picture's address without its size suffix (the app adds _400x400.jpg, _b.jpg)."""
    return 'http://%s/pic/%s' % (MALL, key)


def item_url(item):
    return 'http://%s/item.php?id=%s' % (MALL, item['id'])


def shop_url(key):
    return 'http://%s/shop.php?id=%s' % (MALL, key)


def matches(item, word):
    return not word or word in item['title'] or any(word in k or k in word for k in item['keywords'])


def itemlist(req):
    """The items for a keyword and a category (both optional), a page of them."""
    found = [item for item in DATA['items'] if matches(item, req.arg('key')) and matches(item, req.arg('cate'))]
    keys = ('id', 'type', 'title', 'price', 'dprice', 'zhekou', 'num', 'credit', 'backpoint')
    rows = [dict({k: item[k] for k in keys}, pic=pic(item['id']) + '_160x160.jpg', url=item_url(item)) for item in found]
    return jsonr(page(rows, int(req.arg('p', '1') or 1), PAGE_SIZE))


def detail(req):
    """An item's detail: its description (a tap shows it large), its shop and the recommended items."""
    item = ITEMS.get(req.arg('id'))
    if not item:
        return not_found()
    shop = SHOPS[item['shop']]
    imgdetail = ('<div onclick="xytjs.ImgDetailShow()"><p>%s</p><img src="%s_400x400.jpg" width="300"></div>'
                 % (item['desc'], pic(item['id'])))
    com = [{'track_iid': c, 'item_pictrue': pic(c), 'item_price': ITEMS[c]['dprice'],
            'sell_count': ITEMS[c]['num'], 'item_url': item_url(ITEMS[c])} for c in item['com']]
    return jsonr({'imgdetail': imgdetail, 'url': item_url(item), 'title': item['title'], 'price': item['price'],
                  'pic_url': pic(item['id']), 'credit': item['credit'], 'shopurl': shop_url(item['shop']),
                  'shopnick': shop['nick'], 'shoppic': pic(item['shop']) + '.jpg', 'item_score': shop['item_score'],
                  'service_score': shop['service_score'], 'delivery_score': shop['delivery_score'], 'comitem': com})


def getcrate(req):
    """The item's sales line under its name."""
    item = ITEMS.get(req.arg('id'))
    if not item:
        return not_found()
    return html('销量', '<small>月销 %s 件 · 返利 %s%%</small>' % (item['num'], item['backpoint']))


def item_page(req):
    """The item's page in the shop browser."""
    item = ITEMS.get(req.arg('id'))
    if not item:
        return not_found()
    return html(item['title'], '<h3>%s</h3><img src="%s_400x400.jpg" width="100%%"><p>￥%s <s>￥%s</s></p><p>%s</p>'
                '<p><a href="%s">%s</a></p>' % (item['title'], pic(item['id']), item['dprice'], item['price'],
                                                item['desc'], shop_url(item['shop']), SHOPS[item['shop']]['nick']))


def shop_page(req):
    """A shop's page in the shop browser: its scores and its items."""
    shop = SHOPS.get(req.arg('id'))
    if not shop:
        return not_found()
    rows = ''.join('<li><a href="%s">%s</a> ￥%s</li>' % (item_url(item), item['title'], item['dprice'])
                   for item in DATA['items'] if item['shop'] == req.arg('id'))
    return html(shop['nick'], '<h3>%s</h3><p>宝贝 %s 服务 %s 物流 %s</p><ul>%s</ul>' % (
        shop['nick'], shop['item_score'], shop['service_score'], shop['delivery_score'], rows))


def png(color, size):
    """A square PNG of one colour."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    row = b'\x00' + bytes.fromhex(color.lstrip('#')) * size
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * size)) + chunk(b'IEND', b''))


def picture(req):
    """/pic/<item or shop>[_<size>].jpg: the item's or shop's colour, 400 or 160 px, 200 for _b, else 80."""
    m = re.match(r'([^_.]+)(?:_(\d+)x\d+|_(b))?\.jpg$', os.path.basename(req.path))
    owner = m and (ITEMS.get(m.group(1)) or SHOPS.get(m.group(1)))
    if not owner:
        return not_found()
    return image(png(owner['color'], int(m.group(2)) if m.group(2) else 200 if m.group(3) else 80))


ROUTES = {
    (CAMPUS_APP, '/tmall/itemlist.php'): itemlist,
    (CAMPUS_APP, '/tmall/itemget.php'): detail,
    (CAMPUS_APP, '/tmall/getcrate.php'): getcrate,
    (MALL, '/tmall/guangdetail.php'): detail,
    (MALL, '/tmall/getcrate.php'): getcrate,
    (MALL, '/item.php'): item_page,
    (MALL, '/shop.php'): shop_page,
    (MALL, '/pic/*'): picture,
}
