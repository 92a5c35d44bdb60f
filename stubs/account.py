"""Replacement server: the account paths (log-in, password change, personal page, avatar upload, and the
two assessment pages 基础考核 / 素质发展), computed from the student records that core.py loads
(stubs/data/students.json). Changed passwords and uploaded photos are kept in memory while it runs."""
from html import escape

import core
from common import CAMPUS, html, text

EDUDATA = 'edudata.campus-app.example'


def login(req):
    student = core.STUDENTS.get(req.arg('username'))
    if not student:
        return text('error_nulluser')
    return text('success_' + student['name'] if req.arg('password') == student['password'] else 'error_pwd')


def confirm(req):
    student = core.STUDENTS.get(req.arg('username'))
    if not student:
        return text('error_nulluser')
    if req.arg('oldpwd') != student['password']:
        return text('error_oldpwd')
    if not req.arg('newpwd'):
        return text('error_update')
    student['password'] = req.arg('newpwd')
    return text('success')


def table(heads, rows):
    return '<table border="1"><tr>%s</tr>%s</table>' % (
        ''.join('<th>%s</th>' % h for h in heads),
        ''.join('<tr>%s</tr>' % ''.join('<td>%s</td>' % escape(str(c)) for c in row) for row in rows))


def student_page(title, sid, body):
    """A page about one student: title, name and number, then body(student); a note for an unknown number."""
    student = core.STUDENTS.get(sid)
    if not student:
        return html(title, '<p>没有该学生的信息</p>')
    return html(title, '<h3>%s</h3><p>%s（%s）</p>%s' % (title, escape(student['name']), escape(sid), body(student)))


def stuinfo(req):
    def body(s):
        photo = '<img src="%s" width="96">' % escape(s['photo']) if s['photo'] else '<p>未上传头像</p>'
        return photo + table(['项目', '内容'], [['学院', s['college']], ['班级', s['class']],
                                                ['性别', s['gender']], ['电话', s['phone']]])
    return student_page('个人信息', req.arg('sid'), body)


def checkinfo(req):
    year = req.arg('year')

    def body(s):
        rows = [[c['item'], c['score'], c['full']] for c in s.get('checks', {}).get(year, [])]
        return '<p>%s学年</p>' % escape(year) + (table(['考核项目', '得分', '满分'], rows) if rows else '<p>暂无考核记录</p>')
    return student_page('基础考核', req.arg('sid'), body)


def fz(req):
    def body(s):
        rows = [[f['term'], f['item'], f['credit']] for f in s.get('fz', [])]
        total = '<p>合计学分：%d</p>' % sum(f['credit'] for f in s.get('fz', []))
        return (table(['学期', '项目', '学分'], rows) + total) if rows else '<p>暂无素质发展记录</p>'
    return student_page('素质发展', req.arg('sid'), body)


def userimg(req):
    """action=save, uid and the file field userimg (a JPEG): stores it as the student's photo."""
    uid = req.arg('uid')
    if not uid:
        return text('error_uid_null')
    if 'userimg' not in req.files or not req.files['userimg'][2]:
        return text('error_img_null')
    data = req.files['userimg'][2]
    if not data.startswith(b'\xff\xd8'):
        return text('error_imgtype')
    if req.arg('action') != 'save' or uid not in core.STUDENTS:
        return text('error_update')
    path = 'userimg/%s.jpg' % uid
    core.PHOTOS[path] = data
    core.STUDENTS[uid]['photo'] = path
    return text('success_' + path)


ROUTES = {
    (CAMPUS, '/login.php'): login,
    (CAMPUS, '/confirm.php'): confirm,
    (CAMPUS, '/stuinfo2.php'): stuinfo,
    (CAMPUS, '/userimg.php'): userimg,
    (CAMPUS, '/xyt_checkinfo.php'): checkinfo,
    (EDUDATA, '/fz.php'): fz,
}
