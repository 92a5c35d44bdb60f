"""Replacement server: the main screen's paths (weather, banner, student photo)."""
import os

from common import CAMPUS, DATA, data_file, image, jsonr, load, not_found, text

WEATHER = load('weather.json')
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


ROUTES = {
    ('weather.example', '/weather/getweather.php'): weather,
    (CAMPUS, '/imgupdate.php'): imgupdate,
    (CAMPUS, '/stujson.php'): stujson,
    (CAMPUS, '/uploads/image/*'): banner_image,
    (CAMPUS, '/userimg/*'): photo,
}
