#!/usr/bin/env python3
"""Writes the game's placeholder resources under src/main/resources: blank PNG images, the town
tune (a short MIDI file) and the data files /res/data/DataN in the layouts ActorDataLoader reads.
Run it from the project root after changing a table below: python3 tools/assets.py"""
import os, struct, zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# Blank placeholder images: path under resources -> (width, height, grey level).
IMAGES = {
    'cover.png': (240, 320, 0x40),
    'res/logo.png': (120, 60, 0xc0),
    'res/border.png': (240, 16, 0x80),
    'res/pk/status/3.png': (240, 12, 0x80),
    'res/effect/6.png': (32, 32, 0x80),
}
IMAGES.update({'res/menu/m%d.png' % i: (100, 24, 0x60) for i in range(6)})
IMAGES.update({'res/Arrow/%d.png' % i: (12, 12, 0xa0) for i in range(5)})
IMAGES.update({'res/num/%d.png' % i: (70, 9, 0xa0) for i in range(7)})
IMAGES.update({'res/head/h%d.png' % i: (48, 48, 0x90) for i in range(3)})
IMAGES.update({'res/dialog/dialog%d.png' % i: (16, 16, 0x70) for i in range(2)})

# Data7: dialog lines by id (Player.texts). Ids not listed are empty lines.
TEXTS = {
    86: 'Ch\u00e0o m\u1eebng \u0111\u1ebfn v\u1edbi h\u00e0nh tr\u00ecnh!',
}

# Data8: text groups (Player.textTable, MathUtil.getText(group, index)). Indexes not listed are
# empty lines.
GROUPS = {
    35: {
        33: 'Thua cu\u1ed9c',
        34: 'T\u1ea1m d\u1eebng',
    },
    37: {i: 'M\u1eb9o %d: ngh\u1ec9 ng\u01a1i \u0111\u1ec3 h\u1ed3i m\u00e1u.' % (i + 1) for i in range(14)},
}


def png(w, h, grey):
    raw = b''.join(b'\x00' + bytes([grey, grey, grey]) * w for _ in range(h))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def midi():
    """Format 0, one track, a four-note phrase on piano."""
    ev = b'\x00\xc0\x00'
    for note in (60, 64, 67, 72):
        ev += b'\x00\x90' + bytes([note, 80]) + b'\x83\x60\x80' + bytes([note, 0])
    ev += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480) + b'MTrk' + struct.pack('>I', len(ev)) + ev)


def utf(s):
    b = s.encode('utf-8')  # modified UTF-8 equals UTF-8 for text without NUL or astral characters
    return struct.pack('>H', len(b)) + b


def lines(table):
    n = max(table) + 1 if table else 0
    return [table.get(i, '') for i in range(n)]


def data7():
    t = lines(TEXTS)
    return struct.pack('>h', len(t)) + b''.join(utf(s) for s in t)


def data8():
    rows = [lines(GROUPS.get(g, {})) for g in range(max(GROUPS) + 1)]
    out = struct.pack('>h', len(rows))
    for r in rows:
        out += struct.pack('>h', len(r)) + b''.join(utf(s) for s in r)
    return out


def data5():
    # levelRows (short count), spriteRows (short count), spriteFrames (byte), spriteBytes (byte)
    return struct.pack('>h', 0) + struct.pack('>h', 0) + struct.pack('>b', 0) + struct.pack('>b', 0)


def write(path, data):
    full = os.path.join(RES, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


for path, (w, h, grey) in IMAGES.items():
    write(path, png(w, h, grey))
write('res/sound/city.mid', midi())
write('res/data/Data5', data5())
write('res/data/Data7', data7())
write('res/data/Data8', data8())
