#!/usr/bin/env python3
"""Packs data/pack/<folder>/<file> into the raw data resource that loadFromRaw and MyData read:
a little-endian entry count, then one 72-byte record per file (folder and file name, each
NUL-padded to 32 bytes, size, offset from the start of the resource), then the file bodies."""
import os
import struct
import sys

src, out = sys.argv[1], sys.argv[2]
files = []
for folder in sorted(os.listdir(src)):
    if os.path.isdir(os.path.join(src, folder)):
        for name in sorted(os.listdir(os.path.join(src, folder))):
            files.append((folder, name))
offset = 4 + 72 * len(files)
header, bodies = [struct.pack("<I", len(files))], []
for folder, name in files:
    with open(os.path.join(src, folder, name), "rb") as fh:
        body = fh.read()
    folder_b, name_b = folder.encode(), name.encode()
    if len(folder_b) > 32 or len(name_b) > 32:
        sys.exit("name longer than 32 bytes: %s/%s" % (folder, name))
    header.append(struct.pack("<32s32sII", folder_b, name_b, len(body), offset))
    bodies.append(body)
    offset += len(body)
os.makedirs(os.path.dirname(out), exist_ok=True)
with open(out, "wb") as fh:
    fh.write(b"".join(header + bodies))
