"""Shared parts of the replacement server (stubs/server.py): the request, the replies, the data files.

Each area module (account.py, content.py, ...) holds ROUTES = {(host, path): handler}; a handler takes
a Request and returns a Reply. CAMPUS is the host of the app's R.string.baseUrl."""
import json
import os
import urllib.parse

CAMPUS = 'xyt.campus.example'
BASE_URL = 'http://%s/' % CAMPUS
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
# The zip files that the server builds from its data, by file name -> a function giving the bytes
# (bus.py adds <code>.zip, pages.py metro.zip); core.py's getdbsize.php gives their sizes.
ZIPS = {}


def load(name):
    """A data file of stubs/data, JSON."""
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


def data_file(name):
    with open(os.path.join(DATA, name), 'rb') as f:
        return f.read()


class Request:
    def __init__(self, method, host, path, query, headers, body):
        self.method, self.host, self.path, self.headers, self.body = method, host, path, headers, body
        self.query = {k: v[0] for k, v in urllib.parse.parse_qs(query, keep_blank_values=True).items()}
        self.form, self.files = {}, {}
        ctype = headers.get('Content-Type', '')
        if method == 'POST' and ctype.startswith('multipart/form-data'):
            self._multipart(ctype)
        elif method == 'POST':
            self.form = {k: v[0] for k, v in urllib.parse.parse_qs(body.decode('utf-8'), keep_blank_values=True).items()}

    def _multipart(self, ctype):
        boundary = ctype.split('boundary=', 1)[1].strip('"').encode()
        for part in self.body.split(b'--' + boundary)[1:]:
            if part.startswith(b'--'):
                break
            head, _, content = part.partition(b'\r\n\r\n')
            content = content[:-2] if content.endswith(b'\r\n') else content
            disp = [l for l in head.decode('utf-8').split('\r\n') if l.lower().startswith('content-disposition')]
            params = dict(p.strip().split('=', 1) for p in disp[0].split(';')[1:]) if disp else {}
            name = params.get('name', '').strip('"')
            if 'filename' in params:
                ptype = [l.split(':', 1)[1].strip() for l in head.decode('utf-8').split('\r\n')
                         if l.lower().startswith('content-type')]
                self.files[name] = (params['filename'].strip('"'), ptype[0] if ptype else '', content)
            else:
                self.form[name] = content.decode('utf-8')

    def arg(self, name, default=''):
        """A value from the query string or the posted form."""
        return self.query.get(name, self.form.get(name, default))


class Reply:
    def __init__(self, body, ctype='text/plain; charset=utf-8', status=200):
        self.body = body.encode('utf-8') if isinstance(body, str) else body
        self.ctype, self.status = ctype, status


def text(s):
    return Reply(s)


def jsonr(obj):
    return Reply(json.dumps(obj, ensure_ascii=False), 'application/json; charset=utf-8')


def html(title, body):
    return Reply('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" '
                 'content="width=device-width"><title>%s</title></head><body>%s</body></html>' % (title, body),
                 'text/html; charset=utf-8')


def image(data):
    ctype = 'image/png' if data.startswith(b'\x89PNG') else 'image/jpeg'
    return Reply(data, ctype)


def not_found():
    return Reply('not found', status=404)


def page(items, p, size):
    """One page (p from 1) of a list, as the list replies give it: p, tp and the page's items."""
    tp = max(1, (len(items) + size - 1) // size)
    return {'p': p, 'tp': tp, 'list': items[(p - 1) * size:p * size] if p >= 1 else []}
