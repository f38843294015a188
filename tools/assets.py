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
# Main menu (DrawUtil): m0 background, m1 title, m2 entry, m3 selected entry, m4 message box,
# m5 soft key bar.
IMAGES.update({'res/menu/m%d.png' % i: s for i, s in enumerate([
    (240, 320, 0x20), (180, 60, 0x80), (140, 26, 0x50), (140, 26, 0x90), (180, 40, 0x60), (240, 24, 0x40)])})
IMAGES.update({'res/Arrow/%d.png' % i: (12, 12, 0xa0) for i in range(5)})
IMAGES.update({'res/num/%d.png' % i: (70, 9, 0xa0) for i in range(7)})
IMAGES.update({'res/head/h%d.png' % i: (48, 48, 0x90) for i in range(3)})
IMAGES.update({'res/dialog/dialog%d.png' % i: (16, 16, 0x70) for i in range(2)})
# The dialog box's end piece (drawn left and mirrored right of its 218 px body, 64 high) and
# the page arrow.
IMAGES.update({'res/dialog/dialog0.png': (11, 64, 0x70), 'res/dialog/dialog1.png': (10, 8, 0xe0)})
# Panel pieces (MathUtil.drawPanel): sm0 corner, sm1 top and bottom edge, sm2 side edge.
IMAGES.update({'res/smap/sm%d.png' % i: (6, 6, 0x50) for i in range(4)})

# Data7: dialog lines by id (Player.texts). Ids not listed are empty lines.
TEXTS = {
    86: 'Ch\u00e0o m\u1eebng \u0111\u1ebfn v\u1edbi h\u00e0nh tr\u00ecnh!',
}

# The story (Story: pages and scripts) and the scenes (Achievements: talks, endings). Each part of a
# text is "xyz" (a speaker code the story skips) + its line + a newline.
STORY = [
    (140, ['Ng\u00e0y x\u01b0a, l\u1ee5c \u0111\u1ecba y\u00ean b\u00ecnh.', 'R\u1ed3i H\u1eafc Long th\u1ee9c gi\u1ea5c,',
           'b\u00f3ng t\u1ed1i tr\u00e0n kh\u1eafp n\u01a1i.']),
    (141, ['M\u1ed9t ch\u00e0ng trai r\u1eddi l\u00e0ng', 'l\u00ean \u0111\u01b0\u1eddng t\u00ecm \u00e1nh s\u00e1ng.']),
    (142, ['Qu\u00e1i v\u1eadt g\u1ee5c ng\u00e3.', 'Con \u0111\u01b0\u1eddng ph\u00eda tr\u01b0\u1edbc \u0111\u00e3 m\u1edf.']),
    (143, ['Tr\u1eadn th\u1ee9 hai k\u1ebft th\u00fac,', 'b\u00f3ng t\u1ed1i l\u00f9i xa.']),
    (144, ['H\u1eafc Long ng\u00e3 xu\u1ed1ng.', 'Th\u1ecb tr\u1ea5n ch\u1edd ng\u00e0y h\u1ed3i sinh.']),
    (145, ['L\u1eddi ti\u00ean tri c\u1ed5 hi\u1ec7n ra.']),
    (148, ['H\u00e0nh tr\u00ecnh \u0111\u00e3 \u0111\u1ebfn h\u1ed3i k\u1ebft.']),
    (150, ['C\u00f3 chuy\u1ec7n l\u1ea1 \u1edf qu\u1ea3ng tr\u01b0\u1eddng!', 'H\u00e3y \u0111i xem th\u1eed.']),
    (151, ['Th\u00ec ra l\u00e0 v\u1eady. Ta ph\u1ea3i l\u00ean \u0111\u01b0\u1eddng th\u00f4i.']),
    (152, ['Qu\u00e1i v\u1eadt \u0111ang ch\u1eb7n \u0111\u01b0\u1eddng!']),
    (153, ['C\u1ea3m \u01a1n, \u0111\u01b0\u1eddng \u0111\u00e3 an to\u00e0n.']),
    (154, ['Cu\u1ed1i c\u00f9ng b\u00ecnh y\u00ean \u0111\u00e3 tr\u1edf l\u1ea1i.']),
    (156, ['\u00c1nh s\u00e1ng tr\u1edf l\u1ea1i tr\u00ean l\u1ee5c \u0111\u1ecba, nh\u01b0ng h\u00e0nh tr\u00ecnh c\u00f2n d\u00e0i.']),
    (157, ['B\u1ea1n \u0111\u00e3 c\u1ee9u th\u1ecb tr\u1ea5n. M\u1ecdi ng\u01b0\u1eddi s\u1ebd nh\u1edb m\u00e3i t\u00ean b\u1ea1n.']),
]
TEXTS.update({i: ''.join('0a0' + s + '\n' for s in parts) for i, parts in STORY})
# Demo images the story pages show (ResourceLoader.demoImages).
IMAGES.update({'res/demo/%d.png' % i: (160, 100, 0x30 + 0x20 * i) for i in range(3)})

# Data8: text groups (Player.textTable, MathUtil.getText(group, index)). Indexes not listed are
# empty lines.
GROUPS = {
    35: {
        33: 'Thua cu\u1ed9c',
        34: 'T\u1ea1m d\u1eebng',
    },
    37: {i: 'M\u1eb9o %d: ngh\u1ec9 ng\u01a1i \u0111\u1ec3 h\u1ed3i m\u00e1u.' % (i + 1) for i in range(14)},
}

# Data6: the item table (ResourceLoader.itemData, the item records), one row per item:
# {group, entry, kind, price, attack, armor, accuracy, agility, maxHp}. Group 0 holds the usable
# items (kind: Role.useItem's effect), groups 1..6 the equipment, 7 the special items; an item's
# name is text group `group`, line `entry`. Price 0: no shop sells it. Rows 68..76 repeat usable
# items as the collect game's prizes (Player.rewardOffset), named by text group 8.
TIERS = ['g\u1ed7', '\u0111\u1ed3ng', 's\u1eaft', 'th\u00e9p', 'b\u1ea1c', 'v\u00e0ng', 'ng\u1ecdc', 'th\u1ea7n']
USABLE = [  # name, kind, price
    ('B\u00ecnh m\u00e1u nh\u1ecf', 0, 50), ('B\u00ecnh ph\u00e9p nh\u1ecf', 1, 50),
    ('B\u00ecnh h\u1ed3i nh\u1ecf', 2, 90), ('B\u00ecnh m\u00e1u l\u1edbn', 3, 120),
    ('B\u00ecnh ph\u00e9p l\u1edbn', 4, 120), ('B\u00ecnh h\u1ed3i l\u1edbn', 5, 200),
    ('Qu\u1ea3 sinh l\u1ef1c', 6, 500), ('Qu\u1ea3 linh l\u1ef1c', 7, 500),
    ('L\u00f4ng ph\u01b0\u1ee3ng', 12, 300), ('B\u00f9a t\u00e0i l\u1ed9c', 13, 0),
    ('B\u00f9a tinh ti\u1ebfn', 14, 0), ('B\u00f9a b\u0103ng gi\u00e1', 16, 0),
    ('Bom l\u1eeda', 17, 150), ('Th\u1ea3o d\u01b0\u1ee3c', 0, 30)]
GEAR = [  # group 1..6: name, the figure it raises (row index 4..8), step per tier
    ('Ki\u1ebfm', 4, 8), ('Gi\u00e1p', 5, 6), ('M\u0169', 5, 3), ('Gi\u00e0y', 7, 3),
    ('Nh\u1eabn', 6, 3), ('D\u00e2y chuy\u1ec1n', 8, 20)]
SPECIAL = ['L\u1ec7nh b\u00e0i', 'Th\u01b0 tay', 'Da th\u00fa', 'Nanh s\u00f3i', 'L\u00f4ng v\u0169',
           'Qu\u1eb7ng s\u1eaft', 'G\u1ed7 qu\u00fd', 'V\u1ecf s\u00f2', '\u0110\u00e1 qu\u00fd',
           'Tinh th\u1ec3 \u0111\u1ecf', 'Tinh th\u1ec3 xanh', 'Tinh th\u1ec3 v\u00e0ng',
           'Tinh th\u1ec3 t\u00edm', 'Tinh th\u1ec3 tr\u1eafng', 'Ch\u00eca kh\u00f3a c\u1ed5']
COLLECT = [0, 1, 2, 3, 4, 5, 6, 7, 8]  # usable entries of rows 68..76


def item_rows():
    rows = [[0, e, kind, price, 0, 0, 0, 0, 0] for e, (_, kind, price) in enumerate(USABLE)]
    for g, (_, stat, step) in enumerate(GEAR):
        for t in range(8):
            row = [g + 1, t, 0, (t + 1) * (t + 1) * 100 if t < 4 else 0, 0, 0, 0, 0, 0]
            row[stat] = step * (t + 1)
            rows.append(row)
    special = [[7, e, 0, 0, 0, 0, 0, 0, 0] for e in range(len(SPECIAL))]
    rows += special[:6] + [[0, e, USABLE[e][1], 0, 0, 0, 0, 0, 0] for e in COLLECT] + special[6:]
    return rows


def data6():
    rows = item_rows()
    return struct.pack('>h', len(rows)) + b''.join(
        struct.pack('>b', len(r)) + struct.pack('>%dh' % len(r), *r) for r in rows)


GROUPS.update({0: {e: n for e, (n, _, _) in enumerate(USABLE)},
               7: dict(enumerate(SPECIAL)), 8: {i: USABLE[e][0] for i, e in enumerate(COLLECT)}})
GROUPS.update({g + 1: {t: '%s %s' % (n, TIERS[t]) for t in range(8)} for g, (n, _, _) in enumerate(GEAR)})
# The end screen (gameMode 4: 33, 34; 34 is also the pause text) and the closing label (25: 128).
GROUPS[35].update({33: 'Ch\u00fac m\u1eebng b\u1ea1n!', 34: '\u1ea4n ph\u00edm b\u1ea5t k\u1ef3',
                   128: 'C\u1ea3m \u01a1n b\u1ea1n \u0111\u00e3 ch\u01a1i!'})
# Main menu (DrawUtil): entries, slot label, failed load, soft keys.
GROUPS[35].update({141: 'Tr\u00f2 ch\u01a1i m\u1edbi', 142: 'Ch\u01a1i ti\u1ebfp', 143: 'Tho\u00e1t',
                   144: 'H\u1ed3 s\u01a1 ', 145: 'Ch\u01b0a c\u00f3 d\u1eef li\u1ec7u',
                   146: 'Ch\u1ecdn', 147: 'Tr\u1edf v\u1ec1'})


# Battles. Data0 (Role), Data1 (Effect, stage tables), Data2 (monsters); images and lines.
# Every table starts with its row count and every row with its length (ActorDataLoader).
ROLE_ROWS = [  # hitFrames rows of each role type: frame ids, negative at the steps that act
    [1, 1, 2, 2],                              # 0 stands (states 0, 14, 15)
    [3, 3, 3, -3, 3, 3],                       # 1 runs up to the target
    [4, 4, -4, 4, 4],                          # 2 strikes
    [5, 5, 5, 5, 5],                           # 3 is hit (damage at step 2)
    [5, 5, 1, 1],                              # 4 stands hurt
    [3, -3, 3, 3],                             # 5 runs back
    [1, 1, 1, 1],                              # 6 dodges (state 12)
    [6] * 13 + [-6, 6, -6] + [6] * 4,          # 7 skill action 0
    [6] * 13 + [-6, 6, -6, 6, 6],              # 8 skill action 1
    [4, -4, 4, 4],                             # 9 state 8
    [6] * 12 + [-6, 6, -6, 6],                 # 10 skill action 2
    [6] * 10 + [-6] + [6] * 19,                # 11 skill action 3 (shots at steps 7, 14, 21, 28)
    [6] * 14,                                  # 12 state 10
    [3, 3, 3],                                 # 13 state 6
    [6] * 8 + [-6, 6, 6, 6, -6, 6, 6, 6],      # 14 skill action 4
]
ROLE_FRAMES = [(-12, -28), (-12, -28), (-12, -29), (-10, -27), (-6, -28), (-16, -26), (-12, -31)]
MONSTER_ROWS = [[1, 1, 2, 2], [3] * 8, [4, 4, -4, 4, 4], [5, 5, 5, 5], [1, 1, 1, 1], [5]]
MONSTER_SIZES = [(30, 28), (30, 30), (30, 24), (32, 28), (40, 44), (40, 46), (44, 50)]
EFFECT_LENGTHS = {0: 4, 6: 16, 7: 14, 15: 6}  # hit, battle start / item, fall, shot; others 6
EFFECT_LENGTHS[16] = 24  # a scene's effect (Achievements.EFFECT): sprite 0 vanishes at frame 21


def shorts_rows(rows, count_fmt, len_fmt):
    out = struct.pack(count_fmt, len(rows))
    for r in rows:
        out += struct.pack(len_fmt, len(r)) + struct.pack('>%dh' % len(r), *r)
    return out


def bytes_table(table):
    out = struct.pack('>b', len(table))
    for rows in table:
        out += struct.pack('>b', len(rows)) + b''.join(
            struct.pack('>b', len(r)) + struct.pack('>%db' % len(r), *r) for r in rows)
    return out


def frames_table(table):
    out = struct.pack('>b', len(table))
    for frames in table:
        out += shorts_rows(frames, '>b', '>h')
    return out


def data0():
    rects = [[0, 0, 24, 28]] * 3
    frames = [[[t + 7, 1, dx, dy] for dx, dy in ROLE_FRAMES] for t in range(3)]
    return shorts_rows(rects, '>b', '>h') + bytes_table([ROLE_ROWS] * 3) + frames_table(frames)


def data1():
    rects, parts, seqs = [], [], []
    for t in range(17):
        img = 6 if t in (10, 11) else t
        rects.append([0, 0, 32, 32])
        parts.append([[img, 1, -16, -32], [img, 1, -16, -34]])
        seqs.append([[i % 2 for i in range(EFFECT_LENGTHS.get(t, 6))]] * 3)
    # stage tables: row Camera.mapId, column 0 the enemy recolour tier (MathUtil.lookup); no ints
    return (shorts_rows(rects, '>b', '>h') + frames_table(parts) + bytes_table(seqs)
            + shorts_rows([[0]], '>b', '>b') + struct.pack('>b', 0))


def data2():
    rects = [[0, 0, w, h] for w, h in MONSTER_SIZES]
    frames = [[[i, 1, -w // 2 + dx, -h + dy] for dx, dy in [(0, 0), (0, 0), (0, -1), (-2, 0), (-6, 0), (3, 1)]]
              for i, (w, h) in enumerate(MONSTER_SIZES)]
    return shorts_rows(rects, '>b', '>h') + bytes_table([MONSTER_ROWS] * 7) + frames_table(frames)


IMAGES.update({'res/actor/p%d.png' % (t + 7): (24, 28, 0x90 + 0x18 * t) for t in range(3)})
IMAGES.update({'res/actor/p%d.png' % i: (16, 16, 0x80) for i in (4, 5, 6)})  # the battle loads all ten
IMAGES.update({'res/actor/e%d.png' % i: (w, h, 0x50 + 0x10 * i) for i, (w, h) in enumerate(MONSTER_SIZES)})
IMAGES.update({'res/effect/%d.png' % i: (32, 32, 0x40 + 0x08 * i) for i in range(17) if i not in (6, 10, 11)})
IMAGES.update({'res/pk/%d.png' % i: (120, 10, 0xe0) if i in (2, 3) else (48, 24, 0xb0) if i >= 6
               else (16, 16, 0x80) for i in range(10)})
IMAGES.update({'res/pk/%s.png' % n: (240, 264, 0x38) for n in ('gm0', 'sky0', 'frame0', 'frame1')})
IMAGES.update({'res/pk/status/%d.png' % i: (16, 16, 0x80) for i in range(9) if i != 3})
IMAGES.update({'res/pk/menu/%d.png' % i: (16, 16, 0x80) for i in range(8) if i != 3})
IMAGES.update({'res/status/RoleStatus%d.png' % i: (16, 16, 0x80) for i in range(2)})
IMAGES['res/phiz.png'] = (16, 16, 0x80)
# The tutorial battle's dialogs (state 9): 90 before the banner, 91 after it, 97 after two turns.
TEXTS.update({90: '0a0Qu\u00e1i v\u1eadt! Chu\u1ea9n b\u1ecb chi\u1ebfn \u0111\u1ea5u.\n',
              91: '0a0L\u00ean xu\u1ed1ng ch\u1ecdn m\u1ee5c ti\u00eau, tr\u00e1i ph\u1ea3i ch\u1ecdn chi\u00eau.\n'
                  '0a0Thanh d\u01b0\u1edbi ch\u00e2n \u0111\u1ea7y th\u00ec ra tay.\n',
              97: '0a0T\u1ed1t l\u1eafm! Ph\u00edm 5 m\u1edf t\u00fai \u0111\u1ed3 khi c\u1ea7n.\n'})
# Text group 38: the battle's lines; 20 + type * 6 + skill slot: the skill names.
GROUPS[38] = {0: 'Chi\u1ebfn th\u1eafng!', 1: 'Kinh nghi\u1ec7m +', 2: 'Ti\u1ec1n +', 3: 'kh\u00f4ng \u0111\u1ee7 MP',
              4: 'HP ', 5: 'MP ', 6: 'V\u1eadt ph\u1ea9m: ', 7: 'Chi\u00eau: '}
GROUPS[38].update({20 + i: n for i, n in enumerate([
    '\u0110\u00e1nh th\u01b0\u1eddng', 'Cu\u1ed3ng phong tr\u1ea3m', 'Li\u00ean ho\u00e0n k\u00edch', 'Phi thi\u00ean tr\u1ea3m',
    'Ki\u1ebfm kh\u00ed', 'Thi\u00ean ki\u1ebfm',
    '\u0110\u00e1nh th\u01b0\u1eddng', 'L\u00f4i \u0111i\u1ec7n', 'H\u1ed3i ph\u1ee5c', 'B\u0103ng v\u0169', 'H\u1ecfa long',
    '\u0110\u1ea1i h\u1ed3i ph\u1ee5c',
    '\u0110\u00e1nh th\u01b0\u1eddng', 'Tr\u1ecdng k\u00edch', 'Ph\u00e1 gi\u00e1p', '\u0110\u1ecba ch\u1ea5n', 'Cu\u1ed3ng n\u1ed9',
    'Thi\u00ean b\u0103ng'])})
GROUPS[35][20] = 'N\u00e9!'  # a dodged blow (Effect.drawOverlay kind 2)
GROUPS[35][30] = 'Ti\u1ec1n th\u01b0\u1edfng (x100): '  # the mission screen's gold count (Player.drawMissionReward)


# The world. Maps /res/data/3/<map id>: tile set, stage type (battle background), columns,
# rows, layer count, then each layer's tiles row by row (ground; objects on the ground, 0 none;
# tops over the actors, 0 none). Tile flags /res/data/4/<tile set>: 1 blocks, 2 animated (the next
# tile is its second frame). The tile set image res/map/t<set>.png holds the 16x16 tiles in a row.
TILE_GREYS = {0: [0x58, 0x80, 0x30, 0x40, 0x4c, 0xb0, 0x98]}  # grass path wall water water2 roof floor
TILE_FLAGS = {0: [0, 0, 1, 3, 1, 0, 0]}
TILE_CHARS = {'.': (0, 0, 0), '=': (1, 0, 0), '#': (2, 0, 0), '~': (3, 0, 0), 'H': (0, 2, 0), 'R': (0, 0, 5)}
TOWN = (['#' * 30, '#' + '.' * 28 + '#'] + ['#..RRRRRR..........RRRRRR....#'] * 2
        + ['#..HHHHHH..........HHHHHH....#'] * 2 + ['#.....=..............=.......#'] * 2
        + ['#.....================.......#', '#.............=..............#']
        + ['#.............=.....~~~~.....#'] * 3 + ['#.............==.............#'] * 12
        + ['#' * 14 + '==' + '#' * 14])
FIELD = (['#' * 11 + '==' + '#' * 11] + ['#..........=...........#'] * 4 + ['#...##.....=.......##..#'] * 2
         + ['#..........=...........#'] * 6 + ['#....~~~~..=...........#'] * 3
         + ['#..........=.....###...#'] * 2 + ['#' + '.' * 22 + '#'] * 11 + ['#' * 24])
MAPS = {0: (0, 1, 3, TOWN), 1: (0, 1, 1, FIELD)}  # map id: tile set, stage type, layers, rows

# Data4: the objects of each map (Player.applyActorLoad), one list of records per map id; a record's
# first value is its kind. 0 townsperson: type (-1 unseen), x, y (bottom centre), width, height,
# direction (0 down, 1 up, 2 right, 3 left), category (Player.interactWithTarget), npcType (quest code),
# tipType, solid, range it walks about in (0 stands); 3 decorations and 4 overlays: triples of
# image id (res/building/<id>.png; ids 0, 7, 9 lie on the ground), x, y (top left); 5 door: x, y,
# width, height, target map, target x, target y, facing there (also its arrow), key (-1 none).
MAP_OBJECTS = {
    0: [[0, 0, 72, 150, 16, 24, 0, 8, 0, 0, 1, 0], [0, 1, 360, 260, 16, 24, 3, 8, 0, 0, 1, 40],
        [0, 0, 200, 330, 16, 24, 2, 8, 0, 0, 1, 32],
        # The shopkeepers before the two houses: the item shop (category 1), the smith (2).
        [0, 1, 72, 128, 16, 24, 0, 1, 6, 0, 1, 0], [0, 0, 376, 128, 16, 24, 0, 2, 7, 0, 1, 0],
        [3, 0, 64, 300, 1, 300, 120], [5, 224, 392, 32, 24, 1, 192, 56, 0, -1]],
    1: [[0, 1, 100, 300, 16, 24, 0, 8, 0, 0, 1, 48], [4, 2, 250, 200],
        [5, 176, 0, 32, 20, 0, 240, 370, 1, -1],
        # 6 the field's boss (Boss): x, y (bottom centre), monster group, map flag (the quest it
        # is beaten for: 4, Hồng Long), mission (row of QuestManager.rewards its mission screen pays).
        [6, 300, 440, 7, 4, 38]],
}


def data4():
    blocks = [shorts_rows(MAP_OBJECTS.get(m, []), '>h', '>h') for m in range(max(MAP_OBJECTS) + 1)]
    offsets = [sum(len(b) for b in blocks[:m]) for m in range(len(blocks))]
    return struct.pack('>h%dh' % len(offsets), len(offsets), *offsets) + b''.join(blocks)


def map_file(tile_set, stage, layers, rows):
    out = bytes([tile_set, stage, len(rows[0]), len(rows), layers])
    return out + b''.join(bytes(TILE_CHARS[c][l] for row in rows for c in row) for l in range(layers))


def tiles_png(greys):
    raw = b''.join(b'\x00' + b''.join(bytes([g, g, g]) * 16 for g in greys) for _ in range(16))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16 * len(greys), 16, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


# Data5's sprite tables (SpriteDataTables) by sprite type: clip rects (x, y, w, h; 1-based ids),
# frames (parts of image id res/actor/n<id>, rect id, x and y offset from the bottom centre), and
# the frame ids of each sequence: 0..2 standing facing down, up, sideways; 3..5 walking.
def townsperson(image):
    return ([0, 0, 16, 24, 16, 0, 16, 24], [[image, 1, -8, -24], [image, 2, -8, -24]],
            [[0, 0, 0, 1]] * 3 + [[0, 1]] * 3)


SPRITE_TYPES = [townsperson(0), townsperson(1)]


def sprite_tables():
    return (shorts_rows([t[0] for t in SPRITE_TYPES], '>h', '>h') + frames_table([t[1] for t in SPRITE_TYPES])
            + bytes_table([t[2] for t in SPRITE_TYPES]))


# Heroes on the map (Hero): three 16x26 walking frames for each of down, up, right.
IMAGES.update({'res/actor/p%d.png' % t: (48, 78, 0xe8 - 0x10 * t) for t in range(3)})
IMAGES.update({'res/actor/n%d.png' % i: (32, 24, 0xd0 - 0x20 * i) for i in range(2)})
IMAGES.update({'res/building/0.png': (48, 48, 0x70), 'res/building/1.png': (16, 40, 0x20),
               'res/building/2.png': (64, 48, 0x28), 'res/task.png': (24, 12, 0xf0)})
GROUPS[35][131] = '\u1ea4n ph\u00edm 5 \u0111\u1ec3 n\u00f3i chuy\u1ec7n'  # the tip beside a townsperson

# Talking and quests. The quest NPCs (record kind 0; npcType is the code QuestManager finds them
# by, category what Player.interactWithTarget does): in the town the quest giver Tiger Lise (5, category 0)
# below the new game's start, the alchemist (8, category 3) and the enchanter (9, category 4) beside
# the shop (6) and the smith (7); quest 1 greets all four, so they share a map. In the field the
# teleport spirit (10, category 20), the fire prophet (11, category 21), the prophets' spring
# (15, category 22), the earth prophet (13, category 23) and the wind prophet (14, category 24).
MAP_OBJECTS[0] += [[0, 0, 240, 244, 16, 24, 1, 0, 5, 0, 1, 0], [0, 1, 120, 128, 16, 24, 0, 3, 8, 0, 1, 0],
                   [0, 0, 328, 128, 16, 24, 0, 4, 9, 0, 1, 0]]
MAP_OBJECTS[1] += [[0, 0, 40, 140, 16, 24, 0, 20, 10, 0, 1, 0], [0, 1, 150, 120, 16, 24, 0, 21, 11, 0, 1, 0],
                   [0, 1, 330, 150, 16, 24, 0, 22, 15, 0, 1, 0], [0, 0, 330, 200, 16, 24, 0, 23, 13, 0, 1, 0],
                   [0, 1, 200, 330, 16, 24, 0, 24, 14, 0, 1, 0]]
# The talks: each id QuestManager.getDialogueId can pick, as parts "0a0" + line + newline. 106 (the
# alchemist) ends in a bare "0a0": Player.startDialog adds his alchemy line after it.
TALKS = {
    21: ['Tr\u01b0\u1edbc h\u1ebft h\u00e3y l\u00e0m quen v\u1edbi m\u1ecdi ng\u01b0\u1eddi \u1edf Nguy\u1ec7t Quang Ti\u1ec5u B\u00edch: h\u00e3y ch\u00e0o ch\u1ee7 ti\u1ec7m, th\u1ee3 r\u00e8n, Luy\u1ec7n Kim S\u01b0 v\u00e0 Ph\u1ee5 Ma S\u01b0.'],
    22: ['Ch\u00e0o b\u1ea1n! T\u1eb7ng b\u1ea1n \u00edt thu\u1ed1c mang theo \u0111\u01b0\u1eddng.'],
    23: ['Th\u1ee3 r\u00e8n \u0111\u00e2y. C\u1ea7m l\u1ea5y m\u1ea5y m\u00f3n \u0111\u1ed3 n\u00e0y m\u00e0 d\u00f9ng.'],
    24: ['Ta l\u00e0 Luy\u1ec7n Kim S\u01b0. Ch\u00fat qu\u00e0 nh\u1ecf cho b\u1ea1n.'],
    25: ['Ph\u1ee5 Ma S\u01b0 ch\u00e0o b\u1ea1n. Nh\u1eadn l\u1ea5y nh\u1eefng th\u1ee9 n\u00e0y.'],
    26: ['T\u1ed1t l\u1eafm! Gi\u1edd h\u00e3y \u0111\u1ebfn Th\u00ed Luy\u1ec7n S\u00e2m L\u00e2m t\u00ecm ph\u00e1p s\u01b0 Tina.'],
    27: ['Ph\u00e1p s\u01b0 Tina \u1edf Th\u00ed Luy\u1ec7n S\u00e2m L\u00e2m \u0111\u1ea5y.'],
    32: ['C\u1ea3m \u01a1n b\u1ea1n. Ti\u1ebfp theo h\u00e3y \u0111\u1ebfn Th\u00ed Luy\u1ec7n S\u01a1n M\u1ea1ch.'],
    33: ['Tinh linh tr\u1ea5n gi\u1eef \u0111i\u1ec3m truy\u1ec1n t\u1ed1ng \u1edf Th\u00ed Luy\u1ec7n S\u01a1n M\u1ea1ch.'],
    37: ['H\u00e3y ti\u00eau di\u1ec7t 10 t\u00ean B\u00e1n Th\u00fa Nh\u00e2n.'],
    39: ['Gi\u1ecfi l\u1eafm! Quay v\u1ec1 g\u1eb7p Tiger Lise \u0111i.'],
    40: ['L\u00e0m t\u1ed1t l\u1eafm. H\u00e3y \u0111\u1ebfn Th\u00ed Luy\u1ec7n Chi Th\u00e1p t\u00ecm Samis.'],
    41: ['Samis \u0111ang ch\u1edd \u1edf Th\u00ed Luy\u1ec7n Chi Th\u00e1p.'],
    49: ['H\u1ed3ng Long \u0111\u00e3 b\u1ecb di\u1ec7t! H\u00e3y \u0111\u1ebfn T\u00e0 \u00c1c S\u00e2m L\u00e2m.'],
    50: ['H\u00e3y ch\u00e0o tinh linh \u1edf T\u00e0 \u00c1c S\u00e2m L\u00e2m.'],
    52: ['H\u00e3y g\u1eb7p Luy\u1ec7n Kim S\u01b0 \u1edf Nguy\u1ec7t Quang Ti\u1ec5u B\u00edch.'],
    53: ['Luy\u1ec7n Kim S\u01b0 \u0111ang ch\u1edd b\u1ea1n.'],
    54: ['H\u00e3y di\u1ec7t 10 \u0110\u1ed9c Nha Th\u00fa v\u00e0 10 \u0110\u1ed9c Bi\u00ean B\u1ee9c.'],
    55: ['V\u1eabn ch\u01b0a di\u1ec7t \u0111\u1ee7 s\u1ed1 qu\u00e1i.'],
    57: ['T\u1ed1t! Quay l\u1ea1i g\u1eb7p tinh linh \u0111i.'],
    58: ['C\u1ea3m \u01a1n. H\u00e3y v\u1ec1 g\u1eb7p Tiger Lise.'],
    59: ['H\u00e3y t\u00ecm Li\u1ec7t H\u1ecfa Ti\u00ean Tri \u1edf Th\u00ed Luy\u1ec7n Chi Th\u00e1p.'],
    60: ['Ta l\u00e0 Li\u1ec7t H\u1ecfa Ti\u00ean Tri. H\u00e3y t\u00ecm n\u01b0\u1edbc su\u1ed1i ti\u00ean tri \u1edf Th\u00ed Luy\u1ec7n S\u00e2m L\u00e2m.'],
    62: ['N\u01b0\u1edbc su\u1ed1i ti\u00ean tri l\u1ea5p l\u00e1nh...'],
    63: ['H\u00e3y \u0111\u1ebfn T\u00e0 \u00c1c S\u01a1n M\u1ea1ch t\u00ecm \u0110\u1ea1i \u0110\u1ecba Ti\u00ean Tri.'],
    64: ['Ta l\u00e0 \u0110\u1ea1i \u0110\u1ecba Ti\u00ean Tri. H\u00e3y t\u00ecm C\u1ee5 Phong Ti\u00ean Tri.'],
    65: ['Ta l\u00e0 C\u1ee5 Phong Ti\u00ean Tri. V\u1ec1 g\u1eb7p Tiger Lise \u0111i.'],
    66: ['H\u00e3y \u0111\u1ebfn T\u00e0 \u00c1c Chi Th\u00e1p phong \u1ea5n L\u1ee5c Long.'],
    69: ['L\u1ee5c Long \u0111\u00e3 b\u1ecb phong \u1ea5n. H\u00e3y g\u1eb7p Ph\u1ee5 Ma S\u01b0.'],
    70: ['H\u00e3y t\u00ecm 10 kh\u1ed1i Ma L\u1ef1c Th\u1ee7y Tinh \u1edf T\u1eed Vong S\u00e2m L\u00e2m.'],
    73: ['\u0110\u1ee7 th\u1ee7y tinh r\u1ed3i sao? \u0110\u1ec3 ta xem.'],
    74: ['T\u1ed1t l\u1eafm! V\u1ec1 g\u1eb7p Tiger Lise \u0111i.'],
    75: ['H\u00e3y \u0111\u1ebfn T\u1eed Vong S\u01a1n M\u1ea1ch t\u00ecm \u0110\u1ed3 Long Chi Ki\u1ebfm.'],
    79: ['H\u00e3y \u0111\u1ebfn T\u1eed Vong Chi Th\u00e1p \u0111\u00e1nh b\u1ea1i H\u1eafc Long.'],
    88: ['Ph\u00e9p thu\u1eadt c\u1ea7n ki\u00ean nh\u1eabn.'],
    89: ['H\u00f4m nay tr\u1eddi \u0111\u1eb9p nh\u1ec9.'],
    101: ['H\u00e3y t\u00ecm c\u00e1c v\u1ecb ti\u00ean tri.'],
    102: ['L\u1ee5c Long v\u1eabn ch\u01b0a b\u1ecb phong \u1ea5n.'],
    103: ['H\u00e3y mang Ma L\u1ef1c Th\u1ee7y Tinh v\u1ec1.'],
    104: ['\u0110\u1ed3 Long Chi Ki\u1ebfm \u1edf T\u1eed Vong S\u01a1n M\u1ea1ch.'],
    105: ['H\u1eafc Long \u1edf T\u1eed Vong Chi Th\u00e1p.'],
}
TEXTS.update({i: ''.join('0a0' + s + '\n' for s in parts) for i, parts in TALKS.items()})
TEXTS[106] = '0a0Ch\u00e0o b\u1ea1n, ta l\u00e0 Luy\u1ec7n Kim S\u01b0.\n0a0'
# The alchemy ranks the alchemist names (35: 106 + his level), and the popup and toast headings
# (MathUtil.POPUP_GROUP 39: 2 quest rewards, 5 the quick save, 9 the step timers).
GROUPS[35].update({106: 'Trung c\u1ea5p', 107: 'Cao c\u1ea5p'})
GROUPS[39] = {2: 'Ph\u1ea7n th\u01b0\u1edfng', 5: '\u0110\u00e3 l\u01b0u', 9: 'Th\u01b0\u1edfng ch\u0103m ch\u1ec9'}

# Map games and objects. Data3: the trap tables (FrameDataTables) by trap type, laid out as
# Data5's sprite tables; a part names trap image res/trap/trap<type>.png, a negative frame id hurts.
# 0 spikes, 1 falling rock (sequences: waits, falls, lands), 2 switch and 3 chest (closed, open).
TRAP_TYPES = [([0, 0, 16, 16, 16, 0, 16, 16], [[], [0, 1, -8, -16], [0, 2, -8, -16]], [[1] * 10 + [-2] * 6]),
              ([0, 0, 22, 20, 22, 0, 22, 20], [[], [1, 1, -11, -20], [1, 2, -11, -20]], [[1], [1, 1], [2] * 6]),
              ([0, 0, 32, 18, 32, 0, 32, 18], [[], [2, 1, -16, -18], [2, 2, -16, -18]], [[1], [2]]),
              ([0, 0, 32, 18, 32, 0, 32, 18], [[], [3, 1, -16, -18], [3, 2, -16, -18]], [[1], [2]])]
# Two frames side by side; 4 fire floor and 5 magic circle (Platform), 6 a pot that breaks (Obstacle).
IMAGES.update({'res/trap/trap%d.png' % i: s for i, s in enumerate([
    (32, 16, 0x90), (44, 20, 0x60), (64, 18, 0xa0), (64, 18, 0x78), (64, 16, 0xc0), (64, 16, 0xd8), (40, 20, 0x88)])})


def data3():
    return (shorts_rows([t[0] for t in TRAP_TYPES], '>h', '>h') + frames_table([t[1] for t in TRAP_TYPES])
            + bytes_table([t[2] for t in TRAP_TYPES]))


# Sprites: one still frame (image n<id>, rect x, y, w, h) for each facing; a category 9 sprite also
# has its top half in sequences 3 to 5. n18 holds the collect game's nine 16 px reel symbols.
def still(image, rect, top=None):
    frames = [[image, 1, -rect[2] // 2, -rect[3]]] + ([[image, 2, -top[2] // 2, -rect[3] - top[3]]] if top else [])
    return (rect + (top or []), frames, [[0]] * 3 + ([[1]] * 3 if top else []))


OBJECT_TYPE = len(SPRITE_TYPES)  # collect spots (7, 6), trap spot, crystal, warp stone, butterfly, monster
SPRITE_TYPES += [still(18, [0, 0, 16, 16]), still(18, [0, 32, 16, 16]), still(13, [0, 24, 48, 24], [0, 0, 48, 24]),
                 still(14, [0, 0, 16, 24]), still(15, [0, 0, 24, 32]),
                 ([0, 0, 16, 16, 16, 0, 16, 16], [[16, 1, -8, -16], [16, 2, -8, -16]], [[0, 1]] * 3), townsperson(17)]
IMAGES.update({'res/actor/n%d.png' % i: s for i, s in [(13, (48, 48, 0x30)), (14, (16, 24, 0xf8)), (15, (24, 32, 0x68)),
                                                      (16, (32, 16, 0xe0)), (17, (32, 24, 0x38)), (18, (48, 48, 0xb8))]})
for k, line in [(129, '\u1ea4n ph\u00edm 5 \u0111\u1ec3 xem'), (130, '\u1ea4n ph\u00edm 5 \u0111\u1ec3 thu th\u1eadp'),
                (134, '\u1ea4n ph\u00edm 5 \u0111\u1ec3 d\u1ecbch chuy\u1ec3n'), (31, 'Nh\u1eadn \u0111\u01b0\u1ee3c: '),
                (32, 'Kh\u00f4ng tr\u00fang!')]:
    GROUPS[35].setdefault(k, line)
# Map 2, the forest, joined to the field's east edge. Records as above; 10 frame hazard: type, x, y,
# kind (0..2 hurt on their harmful frames), damage; 11 platform: kind (5: the magic circle
# that keeps the game from being saved), type, x, y, width, height, damage; 12 switch or chest
# (ActorView): type, x, y, id; 13 falling rock: type, x, y; 14 spawn sprites: triples of type, x, y; 15 obstacle:
# type, x, y, width, height, breakable; 1 roaming monster (from quest 2 on): a townsperson's layout.
# A warp stone (category 10) adds its target to a townsperson's record: map, x, y, facing.
MAPS[2] = (0, 1, 1, ['#' * 20] + ['#' + '.' * 18 + '#'] * 22 + ['#' * 20])
MAP_OBJECTS[1].append([5, 360, 304, 24, 32, 2, 40, 200, 2, -1])
MAP_OBJECTS[2] = [
    [5, 16, 176, 8, 40, 1, 340, 330, 3, -1], [5, 184, 344, 32, 16, -1, 200, 330, 0, -1],
    [0, OBJECT_TYPE, 64, 72, 16, 16, 0, 7, 0, 3, 1, 0], [0, OBJECT_TYPE + 1, 112, 72, 16, 16, 0, 6, 0, 3, 1, 0],
    [0, OBJECT_TYPE + 3, 160, 72, 16, 24, 0, 14, 0, 3, 1, 0], [0, OBJECT_TYPE + 4, 208, 72, 24, 32, 0, 10, 0, 4, 1, 0, 0, 240, 300, 0],
    [0, OBJECT_TYPE + 2, 272, 72, 48, 48, 0, 9, 0, 15, 1, 0],
    [12, 2, 120, 150, 1], [10, 0, 184, 160, 1, 15], [10, 0, 200, 160, 1, 15], [10, 0, 216, 160, 1, 15],
    [12, 3, 280, 150, 2],
    [13, 1, 80, 250], [11, 0, 4, 150, 250, 32, 16, 12], [11, 5, 5, 220, 250, 32, 16, 0], [15, 6, 280, 250, 20, 20, 1],
    [14, OBJECT_TYPE + 5, 60, 320, OBJECT_TYPE + 5, 290, 300], [1, OBJECT_TYPE + 6, 100, 360, 16, 24, 0, 8, 0, 0, 0, 24]]
# Lục Long (group 10, kind 5) of quest 7, in the forest standing for Tà Ác Chi Tháp.
MAP_OBJECTS[2].append([6, 260, 220, 10, 7, 41])

# Resting and saving. The town's rest spot: an unseen, walk-on sprite of category 5 (24x16 at
# bottom centre 176, 232; tip 16) over a ground decoration (id 7, top left 164, 216) added to the
# town's decoration record. The save menu (gameMode 22): entries 0 and 1; the slot chooser
# (res/gamemenu/0 holds the three slots under the bobbing arrow): caption 21, saved 39, failed 40.
MAP_OBJECTS[0].append([0, -1, 176, 232, 24, 16, 0, 5, 0, 16, 0, 0])
# Scenes: a scene-trigger townsperson (category 25) on the town and on the field; 5 beside it
# plays the first scene of that map not played yet (Achievements.SCENES).
MAP_OBJECTS[0].append([0, 0, 300, 330, 16, 24, 0, 25, 0, 0, 1, 0])
MAP_OBJECTS[1].append([0, 1, 100, 200, 16, 24, 0, 25, 0, 0, 1, 0])
next(r for r in MAP_OBJECTS[0] if r[0] == 3).extend([7, 164, 216])
IMAGES.update({'res/building/7.png': (24, 16, 0xe8), 'res/gamemenu/0.png': (164, 110, 0x48)})
IMAGES.update({'res/gamemenu/%d.png' % i: (8, 8, 0x48) for i in range(1, 7)})
GROUPS[35].update({0: 'L\u01b0u nhanh', 1: 'Quay l\u1ea1i', 21: 'Ch\u1ecdn h\u1ed3 s\u01a1 \u0111\u1ec3 l\u01b0u',
                   39: '\u0110\u00e3 l\u01b0u', 40: 'Th\u1ea5t b\u1ea1i'})


def png(w, h, grey):
    raw = b''.join(b'\x00' + bytes([grey, grey, grey]) * w for _ in range(h))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def midi():
    """Format 0, one track, a four-note phrase on piano."""
    events = b'\x00\xc0\x00'
    for note in (60, 64, 67, 72):
        events += b'\x00\x90' + bytes([note, 80]) + b'\x83\x60\x80' + bytes([note, 0])
    events += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480) + b'MTrk' + struct.pack('>I', len(events)) + events)


def utf(s):
    encoded = s.encode('utf-8')  # modified UTF-8 equals UTF-8 for text without NUL or astral characters
    return struct.pack('>H', len(encoded)) + encoded


def lines(table):
    count = max(table) + 1 if table else 0
    return [table.get(i, '') for i in range(count)]


def data7():
    texts = lines(TEXTS)
    return struct.pack('>h', len(texts)) + b''.join(utf(s) for s in texts)


def data8():
    rows = [lines(GROUPS.get(g, {})) for g in range(max(GROUPS) + 1)]
    out = struct.pack('>h', len(rows))
    for r in rows:
        out += struct.pack('>h', len(r)) + b''.join(utf(s) for s in r)
    return out


def data5():
    # levelRows (short count), spriteRows (short count), spriteFrames (byte), spriteBytes (byte)
    return struct.pack('>h', 0) + sprite_tables()


def write(path, data):
    full = os.path.join(RES, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


for path, (w, h, grey) in IMAGES.items():
    write(path, png(w, h, grey))
write('res/sound/city.mid', midi())
write('res/data/Data0', data0())
write('res/data/Data1', data1())
write('res/data/Data2', data2())
write('res/data/Data5', data5())
write('res/data/Data4', data4())
write('res/data/Data3', data3())
for m, (tile_set, stage, layers, rows) in MAPS.items():
    write('res/data/3/%d' % m, map_file(tile_set, stage, layers, rows))
for t, greys in TILE_GREYS.items():
    write('res/map/t%d.png' % t, tiles_png(greys))
    write('res/data/4/%d' % t, bytes(TILE_FLAGS[t]))
write('res/data/Data6', data6())
write('res/data/Data7', data7())
write('res/data/Data8', data8())
