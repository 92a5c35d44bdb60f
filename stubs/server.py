#!/usr/bin/env python3
"""Replacement server for every outside host that the app calls (the campus server of R.string.baseUrl,
weather, bus, shop, deals, metro ...), written for this project. It listens on 127.0.0.1 and is reached
as the HTTP proxy of the JVM that runs the app (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so
it sees each request's full URL and dispatches on host and path to the area modules beside it. Replies
are computed from the data files in stubs/data and from the request; changes are kept while it runs.

usage: python3 stubs/server.py [--port PORT] [-- COMMAND ...]
With a command it starts, runs the command, stops, and exits with the command's code."""
import http.server
import importlib
import os
import posixpath
import subprocess
import sys
import threading
import traceback
import urllib.parse

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from common import Request, not_found  # noqa: E402

MODULES = ['core', 'account', 'content', 'fankui', 'life', 'bus', 'shop', 'tuangou', 'pages']
ROUTES = {}
for name in MODULES:
    ROUTES.update(importlib.import_module(name).ROUTES)


def find(host, path):
    """The handler of (host, path), else of the nearest folder above it: (host, '/dir/*')."""
    if (host, path) in ROUTES:
        return ROUTES[(host, path)]
    while path not in ('/', ''):
        path = posixpath.dirname(path)
        if (host, path.rstrip('/') + '/*') in ROUTES:
            return ROUTES[(host, path.rstrip('/') + '/*')]
    return None


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.0'

    def handle_any(self):
        url = urllib.parse.urlsplit(self.path)
        host = (url.hostname or self.headers.get('Host', '').split(':')[0]).lower()
        path = posixpath.normpath('/' + url.path.lstrip('/')) if url.path else '/'
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        try:
            handler = find(host, path)
            reply = handler(Request(self.command, host, path, url.query, self.headers, body)) if handler else not_found()
        except Exception:
            traceback.print_exc()
            reply = not_found()
            reply.status = 500
        self.send_response(reply.status)
        self.send_header('Content-Type', reply.ctype)
        # the app's own pages are file: assets; their requests to these hosts are cross-origin
        self.send_header('Access-Control-Allow-Origin', '*')
        self.send_header('Content-Length', str(len(reply.body)))
        self.end_headers()
        self.wfile.write(reply.body)

    do_GET = do_POST = handle_any

    def log_message(self, fmt, *args):
        if os.environ.get('STUB_LOG'):
            sys.stderr.write('stub: ' + fmt % args + '\n')


def main(argv):
    port = 8765
    if argv[:1] == ['--port']:
        port, argv = int(argv[1]), argv[2:]
    server = http.server.ThreadingHTTPServer(('127.0.0.1', port), Handler)
    if argv[:1] == ['--']:
        threading.Thread(target=server.serve_forever, daemon=True).start()
        code = subprocess.call(argv[1:])
        server.shutdown()
        return code
    print('stub server on 127.0.0.1:%d' % port)
    server.serve_forever()


if __name__ == '__main__':
    sys.exit(main(sys.argv[1:]))
