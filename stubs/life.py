"""Replacement server: the life paths: the scenic spots (xzlvyou.php), the pages of apppage/ (作息时间, 常用电话,
常用地点, 订餐), the teacher portal (tea_login.php, tea_search.php, on core.STUDENTS) and the phone top-up page
of wap.shop.example (bsturl.php). Data: stubs/data/life.json ("colleges" in the order of XytUtil's yuanxi)."""
import json
import posixpath
from html import escape

import core
from common import CAMPUS, html, jsonr, load, not_found

LIFE = load('life.json')
SHOP = 'wap.shop.example'


def table(rows):
    return '<table border="1" cellspacing="0" cellpadding="4">%s</table>' % ''.join(
        '<tr>%s</tr>' % ''.join('<td>%s</td>' % escape(c) for c in row) for row in rows)


def xzlvyou(req):
    """The spot list, or with ?id= the spot's transport, ticket and description (an empty array if unknown)."""
    if 'id' not in req.query:
        return jsonr([{'id': s['id'], 'name': s['name']} for s in LIFE['spots']])
    return jsonr([{k: s[k] for k in ('Description', 'communication', 'ticket')}
                  for s in LIFE['spots'] if s['id'] == req.arg('id')])


def apppage(req):
    page = LIFE['pages'].get(posixpath.splitext(posixpath.basename(req.path))[0])
    if not page:
        return not_found()
    return html(page['title'], ''.join('<h3>%s</h3>%s' % (escape(s['name']), table(s['rows'])) for s in page['sections']))


LOGIN_FORM = ('<form action="tea_login.php">工号 <input name="tid"><br>密码 <input name="pwd" type="password"><br>'
              '<button type="submit">登录</button></form>')


def tea_login(req):
    """The form; with tid and pwd it checks them, and on success tells the app (xytjs) and opens the search."""
    tid = req.arg('tid')
    if 'tid' not in req.query:
        return html('教师登录', LOGIN_FORM)
    teacher = LIFE['teachers'].get(tid)
    if not teacher or teacher['password'] != req.arg('pwd'):
        return html('教师登录', '<p>工号或密码错误</p>' + LOGIN_FORM)
    return html('教师登录', '<p>%s老师，登录成功</p><script>xytjs.saveteacher(%s);location.href="tea_search.php";</script>'
                % (escape(teacher['name']), json.dumps(tid)))


def tea_search(req):
    """Students by college (the index the app's getxueyuan gives) and number, name or class."""
    colleges = LIFE['colleges']
    x, q = req.arg('xueyuan'), req.arg('q').strip()
    options = ''.join('<option value="%d"%s>%s</option>' % (i, ' selected' if str(i) == x else '', escape(c))
                      for i, c in enumerate(colleges))
    body = ('<form action="tea_search.php"><select id="xueyuan" name="xueyuan"><option value="">全部院系</option>%s'
            '</select> <input name="q" value="%s" placeholder="学号、姓名或班级"> <button type="submit">查询</button></form>'
            % (options, escape(q)))
    if 'xueyuan' not in req.query:
        return html('学生查询', body + '<script>document.getElementById("xueyuan").value=xytjs.getxueyuan();</script>')
    college = colleges[int(x)] if x.isdigit() and int(x) < len(colleges) else ''
    found = [[sid, s['name'], s['gender'], s['class'], s['college'], s['phone']] for sid, s in sorted(core.STUDENTS.items())
             if (not college or s['college'] == college) and (q in sid or q in s['name'] or q in s['class'])]
    return html('学生查询', body + (table([['学号', '姓名', '性别', '班级', '院系', '电话']] + found) if found else '<p>没有找到学生</p>'))


def bsturl(req):
    """A shop's page: its offers and an order form; with phone and item, the order."""
    shop = LIFE['shop'].get(req.arg('type'))
    if not shop:
        return not_found()
    items = shop['items']
    i = req.arg('item')
    if req.arg('phone') and i.isdigit() and int(i) < len(items):
        return html(shop['title'], '<p>已为 %s 下单：%s，应付 %s 元</p>' % (escape(req.arg('phone')), escape(items[int(i)]['name']),
                                                                    items[int(i)]['price']))
    options = ''.join('<option value="%d">%s（%s元）</option>' % (n, escape(it['name']), it['price']) for n, it in enumerate(items))
    return html(shop['title'], '<h3>%s</h3><form action="bsturl.php"><input type="hidden" name="type" value="%s">'
                '手机号 <input name="phone"><br><select name="item">%s</select><br><button type="submit">充值</button></form>'
                % (escape(shop['title']), escape(req.arg('type')), options))


ROUTES = {
    (CAMPUS, '/xzlvyou.php'): xzlvyou,
    (CAMPUS, '/apppage/*'): apppage,
    (CAMPUS, '/tea_login.php'): tea_login,
    (CAMPUS, '/tea_search.php'): tea_search,
    (SHOP, '/bsturl.php'): bsturl,
}
