"""Replacement server: the feedback paths (联系我们). fankuiadd.php stores a feedback item and replies
success or an error_... word; fankuilist.php lists one user's items, newest first, with their answers.
The earlier items come from data/fankui.json (uid "" is a visitor who has not logged in); new ones are
kept while the server runs."""
import time

import core
from common import CAMPUS, jsonr, load, text

ITEMS = load('fankui.json')


def add(req):
    uid, content = req.arg('uid'), req.arg('content').strip()
    if not content:
        return text('error_nullcontent')
    if uid and uid not in core.STUDENTS:
        return text('error_nulluser')
    ITEMS.append({'uid': uid, 'time': time.strftime('%Y-%m-%d %H:%M'), 'content': content,
                  'xueyuan': req.arg('xueyuan'), 'wenti': req.arg('wenti'), 'contact': req.arg('contact'),
                  'answer': '', 'answertime': ''})
    return text('success')


def listing(req):
    uid = req.arg('uid')
    return jsonr([item for item in reversed(ITEMS) if item['uid'] == uid])


ROUTES = {
    (CAMPUS, '/fankuiadd.php'): add,
    (CAMPUS, '/fankuilist.php'): listing,
}
