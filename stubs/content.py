"""Replacement server: the campus server's articles (news, notices, admissions and jobs, FAQ, the mood
magazine, newcomers) from stubs/data/content.json: the lists a page at a time (category.php), the FAQ
search (search.php), one article (article.php, which counts its reads while the server runs) and the
articles' pictures (uploads/article/<name>, from stubs/data/content/).

The data gives each article its age in days; adddate is that many days before today. The items of
"per_college" are written once for all colleges: each college (xid 1..8, in the order of "colleges")
gets its own copy, with {col} replaced by its name."""
import datetime
import os
import threading

from common import CAMPUS, DATA, data_file, image, jsonr, load, not_found, page

CONTENT = load('content.json')
PAGE_SIZE = 5
ARTICLES = {}  # id -> article
LISTS = {}  # (name, xid) -> articles, newest first
READS = threading.Lock()


def _add(name, xid, item):
    article = dict(item, id=str(1001 + len(ARTICLES)), count=0)
    article.setdefault('col', '')
    ARTICLES[article['id']] = article
    LISTS.setdefault((name, xid), []).append(article)


for _name, _items in CONTENT['per_college'].items():
    for _xid, _college in enumerate(CONTENT['colleges'], 1):
        for _item in _items:
            _add(_name, str(_xid), dict(_item, col=_college, title=_item['title'].replace('{col}', _college),
                                        body=_item['body'].replace('{col}', _college)))
for _key, _items in CONTENT['lists'].items():
    for _item in _items:
        _add(*_key.partition('/')[::2], _item)
for _articles in LISTS.values():
    _articles.sort(key=lambda a: a['age'])


def _adddate(article):
    return (datetime.datetime.now() - datetime.timedelta(days=article['age'])).strftime('%Y-%m-%d %H:%M')


def _html(article):
    return ''.join('<p>%s</p>' % line for line in article['body'].split('\n'))


def _pages(articles, req):
    one = page(articles, int(req.arg('p', '1') or 1), PAGE_SIZE)
    # id and col come before title: the app reads the title with the id and col it has just seen;
    # p and tp after the list, so the app asks for the next page only once this one is read
    return jsonr({'list': [{'id': a['id'], 'col': a['col'], 'title': a['title'], 'adddate': _adddate(a),
                            'file': a.get('file', ''), 'content': _html(a)} for a in one['list']],
                  'p': one['p'], 'tp': one['tp']})


def category(req):
    """One page of a category; news and notices also by college (xid 1..8, 100 for the school)."""
    return _pages(LISTS.get((req.arg('name'), req.arg('xid')), []), req)


def search(req):
    """The articles of a group of categories (name=faq) whose title holds the key; none for an empty key."""
    key = req.arg('key')
    found = [a for name in CONTENT['search'].get(req.arg('name'), []) for a in LISTS.get((name, ''), [])
             if key and key in a['title']]
    return _pages(sorted(found, key=lambda a: a['age']), req)


def article(req):
    a = ARTICLES.get(req.arg('id'))
    if not a:
        return not_found()
    with READS:
        a['count'] += 1
        count = a['count']
    return jsonr({'title': a['title'], 'file': a.get('file', ''), 'content': _html(a), 'adddate': _adddate(a),
                  'count': str(count)})


def picture(req):
    name = os.path.join('content', os.path.basename(req.path))
    return image(data_file(name)) if os.path.isfile(os.path.join(DATA, name)) else not_found()


ROUTES = {
    (CAMPUS, '/category.php'): category,
    (CAMPUS, '/search.php'): search,
    (CAMPUS, '/article.php'): article,
    (CAMPUS, '/uploads/article/*'): picture,
}
