"""Replacement server: the main screen's paths (weather, banner, student photo)."""
import os

from common import CAMPUS, DATA, ZIPS, data_file, html, image, jsonr, load, not_found, text

CAMPUS_APP = 'wap.campus-app.example'
WEATHER = load('weather.json')
HOT = load('hotwords.json')
BANNER = load('banner.json')
# The students, by number; account.py works on the same records (log-in, password, photo).
STUDENTS = load('students.json')
# Photos uploaded while the server runs: path under baseUrl -> bytes.
PHOTOS = {}


def weather(req):
    info = WEATHER.get(req.arg('ID'))
    return jsonr({'weatherinfo': info}) if info else not_found()


def imgupdate(req):
    return text(BANNER['current'])


def banner_image(req):
    name = os.path.basename(req.path)
    path = os.path.join(DATA, 'images', name)
    return image(data_file(os.path.join('images', name))) if os.path.isfile(path) else not_found()


def stujson(req):
    student = STUDENTS.get(req.arg('sid'))
    return jsonr({'photo': student['photo'] if student else ''})


def photo(req):
    """A student's photo, <dir>/<id>.jpg: an uploaded one, else the data file."""
    rel = req.path.lstrip('/')
    if rel in PHOTOS:
        return image(PHOTOS[rel])
    path = os.path.join(DATA, rel)
    return image(data_file(rel)) if os.path.isfile(path) else not_found()


def getdbsize(req):
    """The size in bytes of a zip that the server builds, 0 for one it does not have."""
    build = ZIPS.get(req.arg('name'))
    return text(str(len(build())) if build else '0')


def getword(req):
    """A word list as title---url items, comma-joined."""
    items = HOT.get(req.arg('word'), [])
    return text(','.join('%s---http://%s/hot.php?id=%d' % (item['title'], CAMPUS_APP, i)
                         for i, item in enumerate(items)))


def hot(req):
    items = HOT['hotnew']
    i = int(req.arg('id', '-1') or -1)
    if not 0 <= i < len(items):
        return not_found()
    return html(items[i]['title'], '<h3>%s</h3><p>%s</p>' % (items[i]['title'], items[i]['text']))


ROUTES = {
    (CAMPUS_APP, '/getdbsize.php'): getdbsize,
    (CAMPUS_APP, '/getword.php'): getword,
    (CAMPUS_APP, '/hot.php'): hot,
    ('weather.example', '/weather/getweather.php'): weather,
    (CAMPUS, '/imgupdate.php'): imgupdate,
    (CAMPUS, '/stujson.php'): stujson,
    (CAMPUS, '/uploads/image/*'): banner_image,
    (CAMPUS, '/userimg/*'): photo,
}
