#!/usr/bin/env python3
"""Copies src/main/java into the folder that is compiled, leaving out what build/excluded.txt names.

usage: sources.py <src dir> <out dir> <exclude list> [<folder of more lists>]
The list takes one pattern a line (fnmatch on the path below src/main/java; a folder pattern
ends in /); a later line that starts with ! brings matching files back; # starts a comment.
"""
import fnmatch, os, shutil, sys

src, out = sys.argv[1:3]
lists = [sys.argv[3]]
if len(sys.argv) > 4 and os.path.isdir(sys.argv[4]):
    lists += sorted(os.path.join(sys.argv[4], n) for n in os.listdir(sys.argv[4]))
rules = []
for line in (l for p in lists for l in open(p, encoding="utf-8")):
    line = line.split("#", 1)[0].strip()
    if line:
        neg = line.startswith("!")
        pat = line[1:] if neg else line
        if pat.endswith("/"):
            pat += "*"
        rules.append((neg, pat))


def excluded(rel):
    out_ = False
    for neg, pat in rules:
        if fnmatch.fnmatchcase(rel, pat):
            out_ = not neg
    return out_


keep = set()
for root, _, files in os.walk(src):
    for name in files:
        rel = os.path.relpath(os.path.join(root, name), src).replace(os.sep, "/")
        if not excluded(rel):
            keep.add(rel)
for root, _, files in os.walk(out):
    for name in files:
        rel = os.path.relpath(os.path.join(root, name), out).replace(os.sep, "/")
        if rel not in keep:
            os.remove(os.path.join(root, name))
for rel in keep:
    s, d = os.path.join(src, rel), os.path.join(out, rel)
    if not os.path.exists(d) or os.path.getmtime(d) < os.path.getmtime(s) or os.path.getsize(d) != os.path.getsize(s):
        os.makedirs(os.path.dirname(d), exist_ok=True)
        shutil.copy2(s, d)
print("sources: %d files built" % len(keep))
