"""Writes the tiny sample books of the start (README), one of each kind the reader opens.

Run from this folder: python3 make_books.py. Everything is written by hand: a two-page PDF, the
fixed book's SQLite tables, silent MP3 frames and a one-frame H.264 (I_PCM) MP4.
"""
import json
import os
import shutil
import sqlite3
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE_W, PAGE_H = 300, 400
PAGES = [["Hello", "reader"], ["Second", "page"]]


def write(path, data):
    path = os.path.join(HERE, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data.encode("utf-8") if isinstance(data, str) else data)


def pdf():
    """Two pages with two words each in Helvetica 24 at x=40, baseline 60 pt from the top."""
    objects = ["<< /Type /Catalog /Pages 2 0 R >>",
               "<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join("%d 0 R" % (4 + 2 * i) for i in range(len(PAGES))), len(PAGES)),
               "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    for words in PAGES:
        stream = "BT /F1 24 Tf 40 %d Td (%s) Tj ET" % (PAGE_H - 60, " ".join(words))
        objects.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %d %d] /Resources << /Font << /F1 3 0 R >> >> /Contents %d 0 R >>"
                       % (PAGE_W, PAGE_H, len(objects) + 2))
        objects.append("<< /Length %d >>\nstream\n%s\nendstream" % (len(stream), stream))
    out = "%PDF-1.4\n"
    offsets = []
    for i, body in enumerate(objects):
        offsets.append(len(out))
        out += "%d 0 obj\n%s\nendobj\n" % (i + 1, body)
    xref = len(out)
    out += "xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)
    out += "".join("%010d 00000 n \n" % o for o in offsets)
    out += "trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)
    return out


def mp3(seconds=1):
    """Silent MPEG-1 layer III frames, 32 kbps, 32 kHz, mono (144 bytes, 36 ms each)."""
    frame = b"\xff\xfb\x18\xc0" + bytes(140)
    return frame * int(seconds * 1000 / 36 + 1)


class Bits:
    def __init__(self):
        self.bits = []

    def u(self, n, v):
        self.bits += [(v >> (n - 1 - i)) & 1 for i in range(n)]

    def ue(self, v):
        code = bin(v + 1)[2:]
        self.bits += [0] * (len(code) - 1) + [int(c) for c in code]

    def se(self, v):
        self.ue(2 * v - 1 if v > 0 else -2 * v)

    def align(self, bit=0):
        while len(self.bits) % 8:
            self.bits.append(bit)

    def trailing(self):
        self.bits.append(1)
        self.align()

    def bytes(self):
        return bytes(int("".join(map(str, self.bits[i:i + 8])), 2) for i in range(0, len(self.bits), 8))


def nal(header, payload):
    out = bytearray([header])
    zeros = 0
    for b in payload:
        if zeros >= 2 and b <= 3:
            out.append(3)
            zeros = 0
        out.append(b)
        zeros = zeros + 1 if b == 0 else 0
    return bytes(out)


def h264_frame():
    """SPS, PPS and one IDR slice of a 16x16 picture: one grey I_PCM macroblock."""
    sps = Bits()
    sps.u(8, 66); sps.u(8, 0xC0); sps.u(8, 10); sps.ue(0); sps.ue(0); sps.ue(2); sps.ue(1); sps.u(1, 0)
    sps.ue(0); sps.ue(0); sps.u(1, 1); sps.u(1, 1); sps.u(1, 0); sps.u(1, 0); sps.trailing()
    pps = Bits()
    pps.ue(0); pps.ue(0); pps.u(1, 0); pps.u(1, 0); pps.ue(0); pps.ue(0); pps.ue(0); pps.u(1, 0); pps.u(2, 0)
    pps.se(0); pps.se(0); pps.se(0); pps.u(1, 1); pps.u(1, 0); pps.u(1, 0); pps.trailing()
    sl = Bits()
    sl.ue(0); sl.ue(7); sl.ue(0); sl.u(4, 0); sl.ue(0); sl.u(1, 0); sl.u(1, 0); sl.se(0); sl.ue(1)
    sl.ue(25); sl.align()
    for _ in range(256 + 128):
        sl.u(8, 0x80)
    sl.trailing()
    return nal(0x67, sps.bytes()), nal(0x68, pps.bytes()), nal(0x65, sl.bytes())


def box(kind, *parts):
    body = b"".join(parts)
    return struct.pack(">I", 8 + len(body)) + kind + body


def full(kind, version_flags, *parts):
    return box(kind, struct.pack(">I", version_flags), *parts)


def mp4():
    """One 16x16 frame shown for one second."""
    sps, pps, idr = h264_frame()
    sample = struct.pack(">I", len(idr)) + idr
    matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    avcc = box(b"avcC", bytes([1, 66, 0xC0, 10, 0xFF, 0xE1]), struct.pack(">H", len(sps)), sps, b"\x01", struct.pack(">H", len(pps)), pps)
    avc1 = box(b"avc1", bytes(6), struct.pack(">H", 1), bytes(16), struct.pack(">HHIIIH", 16, 16, 0x480000, 0x480000, 0, 1),
               bytes(32), struct.pack(">Hh", 0x18, -1), avcc)
    ftyp = box(b"ftyp", b"isom", struct.pack(">I", 512), b"isomiso2avc1mp41")

    def moov(chunk_offset):
        stbl = box(b"stbl",
                   full(b"stsd", 0, struct.pack(">I", 1), avc1),
                   full(b"stts", 0, struct.pack(">III", 1, 1, 1000)),
                   full(b"stss", 0, struct.pack(">II", 1, 1)),
                   full(b"stsc", 0, struct.pack(">IIII", 1, 1, 1, 1)),
                   full(b"stsz", 0, struct.pack(">III", 0, 1, len(sample))),
                   full(b"stco", 0, struct.pack(">II", 1, chunk_offset)))
        minf = box(b"minf", full(b"vmhd", 1, bytes(8)),
                   box(b"dinf", full(b"dref", 0, struct.pack(">I", 1), full(b"url ", 1))), stbl)
        mdia = box(b"mdia", full(b"mdhd", 0, struct.pack(">IIIIHH", 0, 0, 1000, 1000, 0x55C4, 0)),
                   full(b"hdlr", 0, bytes(4), b"vide", bytes(12), b"video\x00"), minf)
        tkhd = full(b"tkhd", 3, struct.pack(">IIIII", 0, 0, 1, 0, 1000), bytes(8), struct.pack(">hhhH", 0, 0, 0, 0), matrix,
                    struct.pack(">II", 16 << 16, 16 << 16))
        mvhd = full(b"mvhd", 0, struct.pack(">IIII", 0, 0, 1000, 1000), struct.pack(">IH", 0x10000, 0x100), bytes(10), matrix,
                    bytes(24), struct.pack(">I", 2))
        return box(b"moov", mvhd, box(b"trak", tkhd, mdia))

    offset = len(ftyp) + len(moov(0)) + 8
    return ftyp + moov(offset) + box(b"mdat", sample)


def png(color):
    """A 16x16 picture of one colour."""
    raw = b"".join(b"\x00" + bytes(color) * 16 for _ in range(16))
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0)) + \
        chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


def fixed_book():
    write("fixed-book/book.pdf", pdf())
    write("fixed-book/assets/links/hello.html", "<html><body><p>Hello from a link</p></body></html>")
    write("fixed-book/assets/links/hello.mp3", mp3())
    db_path = os.path.join(HERE, "fixed-book/assets/xml-bin/xml.sqlite")
    os.makedirs(os.path.dirname(db_path), exist_ok=True)
    if os.path.exists(db_path):
        os.remove(db_path)
    db = sqlite3.connect(db_path)
    db.execute("CREATE TABLE Page (PageNo INTEGER, PageID INTEGER, FolioID TEXT, ChapterID INTEGER, ChapterName TEXT)")
    db.execute("CREATE TABLE Word (PageID INTEGER, WordID INTEGER, LineID INTEGER, Text TEXT, X REAL, Y REAL, Width REAL, Height REAL)")
    db.execute("CREATE TABLE Link (LinkID INTEGER, PageID INTEGER, FolioID TEXT, Type TEXT, MarkupType TEXT, Box TEXT, Url TEXT,"
               " Properties TEXT, Tooltip TEXT, Role TEXT, SrtUrl TEXT)")
    db.execute("CREATE TABLE Glossary (glossary_id TEXT, term TEXT, definition TEXT, audio TEXT, video TEXT, url TEXT,"
               " pronunciation TEXT, image TEXT, translation TEXT)")
    for number, words in enumerate(PAGES, 1):
        db.execute("INSERT INTO Page VALUES (?, ?, ?, ?, ?)", (number, number, "i%d" % number, 1, "Chapter one"))
        x = 40.0
        for word_id, word in enumerate(words, 1):
            width = 13.3 * len(word)
            db.execute("INSERT INTO Word VALUES (?, ?, ?, ?, ?, ?, ?, ?)", (number, word_id, 1, word, x, 42.0, width, 24.0))
            x += width + 6.7
    db.execute("INSERT INTO Link VALUES (1, 1, 'i1', 'web links', 'none', '40;200;100;30', 'assets/links/hello.html', '', 'Hello page', '', '')")
    db.execute("INSERT INTO Link VALUES (2, 2, 'i2', 'audio', 'none', '40;200;30;30', 'assets/links/hello.mp3', '', 'Hello audio', '', '')")
    db.commit()
    db.close()


def epub(folder, title, fixed):
    write(folder + "/mimetype", "application/epub+zip")
    write(folder + "/META-INF/container.xml",
          '<?xml version="1.0"?>\n<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">'
          '<rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>\n')
    layout = '<meta property="rendition:layout">pre-paginated</meta>' if fixed else ""
    viewport = '<meta name="viewport" content="width=%d, height=%d"/>' % (PAGE_W, PAGE_H) if fixed else ""
    items, refs, points, links = [], [], [], []
    for number, words in enumerate(PAGES, 1):
        name = "page%d.xhtml" % number
        # The reflowable book reads its second page aloud: a media overlay gives each word half a
        # second of a silent MP3.
        narrated = not fixed and number == 2
        text = " ".join('<span id="w%d">%s</span>' % (i, word) if narrated else word for i, word in enumerate(words, 1))
        write("%s/OEBPS/%s" % (folder, name),
              '<?xml version="1.0" encoding="utf-8"?>\n<html xmlns="http://www.w3.org/1999/xhtml"><head><title>%s</title>%s</head>'
              '<body><h1>%s</h1><p>%s</p></body></html>\n' % (words[0], viewport, words[0], text))
        overlay = ' media-overlay="s%d"' % number if narrated else ""
        items.append('<item id="p%d" href="%s" media-type="application/xhtml+xml"%s/>' % (number, name, overlay))
        if narrated:
            pars = "".join('<par id="par%d"><text src="%s#w%d"/><audio src="page%d.mp3" clipBegin="%.1fs" clipEnd="%.1fs"/></par>'
                           % (i, name, i, number, (i - 1) * 0.5, i * 0.5) for i in range(1, len(words) + 1))
            write("%s/OEBPS/page%d.smil" % (folder, number),
                  '<?xml version="1.0" encoding="utf-8"?>\n<smil xmlns="http://www.w3.org/ns/SMIL" version="3.0">'
                  '<body><seq>%s</seq></body></smil>\n' % pars)
            write("%s/OEBPS/page%d.mp3" % (folder, number), mp3(0.5 * len(words)))
            items.append('<item id="s%d" href="page%d.smil" media-type="application/smil+xml"/>' % (number, number))
            items.append('<item id="a%d" href="page%d.mp3" media-type="audio/mpeg"/>' % (number, number))
        refs.append('<itemref idref="p%d"/>' % number)
        points.append('<navPoint id="n%d" playOrder="%d"><navLabel><text>%s</text></navLabel><content src="%s"/></navPoint>'
                      % (number, number, words[0], name))
        links.append('<li><a href="%s">%s</a></li>' % (name, words[0]))
    write(folder + "/OEBPS/content.opf",
          '<?xml version="1.0" encoding="utf-8"?>\n<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="id">'
          '<metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="id">sample-%s</dc:identifier>'
          '<dc:title>%s</dc:title><dc:language>en</dc:language>%s</metadata><manifest>'
          '<item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>'
          '<item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/>%s</manifest>'
          '<spine toc="ncx">%s</spine></package>\n' % (folder, title, layout, "".join(items), "".join(refs)))
    write(folder + "/OEBPS/toc.ncx",
          '<?xml version="1.0" encoding="utf-8"?>\n<ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1">'
          '<head/><docTitle><text>%s</text></docTitle><navMap>%s</navMap></ncx>\n' % (title, "".join(points)))
    write(folder + "/OEBPS/nav.xhtml",
          '<?xml version="1.0" encoding="utf-8"?>\n<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops">'
          '<head><title>%s</title></head><body><nav epub:type="toc"><ol>%s</ol></nav></body></html>\n' % (title, "".join(links)))


def media_books():
    write("audio-book/chapter1.mp3", mp3())
    write("audio-book/chapter2.mp3", mp3())
    write("audio-book/cover.png", png((40, 90, 160)))
    write("audio-book/mediabook.json", json.dumps({
        "type": "audio", "title": "Sample audio book", "thumbnail": "cover.png",
        "toc": [{"name": "Chapter one", "url": "chapter1.mp3#t=0", "children": []},
                {"name": "Chapter two", "url": "chapter2.mp3#t=0", "children": []}]}, indent=2))
    write("video-book/video1.mp4", mp4())
    write("video-book/cover.png", png((160, 60, 40)))
    write("video-book/mediabook.json", json.dumps({
        "type": "video", "title": "Sample video book",
        "videos": [{"url": "video1.mp4", "thumbnail": "cover.png",
                    "content": [{"title": "Start", "seek_time": 0, "chapterImageURL": "cover.png"}]}]}, indent=2))


if __name__ == "__main__":
    for name in ["fixed-book", "fixed-epub", "reflowable-epub", "audio-book", "video-book"]:
        shutil.rmtree(os.path.join(HERE, name), ignore_errors=True)
    write("sample.pdf", pdf())
    fixed_book()
    epub("fixed-epub", "Sample fixed-layout EPUB", True)
    epub("reflowable-epub", "Sample reflowable EPUB", False)
    media_books()
