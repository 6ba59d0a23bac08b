#!/usr/bin/env python3
"""Unpacks the AARs that Maven resolved (it puts none on a class path) into a module's classes.

usage: aars.py <classpath file> <classes dir> <aar dir>
Every classes.jar and libs/*.jar is merged into <classes dir>; each AAR's res/ and manifest go
to <aar dir>/<artifact>/ for aapt and the merged manifest.
"""
import io, os, shutil, sys, zipfile

cp_file, classes, aar_dir = sys.argv[1:4]
aars = [p for p in open(cp_file).read().strip().split(os.pathsep) if p.endswith(".aar")]
stamp = os.path.join(aar_dir, ".stamp")
key = "\n".join(sorted(aars))
if os.path.exists(stamp) and open(stamp).read() == key:
    sys.exit(0)
shutil.rmtree(aar_dir, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
services = {}


def merge_jar(data, tag):
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for n in z.namelist():
            if n.endswith("/") or n in ("META-INF/MANIFEST.MF",) or n.upper().endswith((".SF", ".RSA", ".DSA")):
                continue
            if n.startswith("META-INF/services/"):
                services.setdefault(n, []).append(z.read(n).decode())
                continue
            out = n
            if n.startswith("META-INF/") and n.endswith(".kotlin_module"):
                out = "META-INF/%s-%s" % (tag, os.path.basename(n))
            dest = os.path.join(classes, out)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, "wb") as f:
                f.write(z.read(n))


for path in aars:
    tag = os.path.basename(path)[:-4]
    with zipfile.ZipFile(path) as z:
        for n in z.namelist():
            if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                merge_jar(z.read(n), tag + ("" if n == "classes.jar" else "-" + os.path.basename(n)[:-4]))
            elif n == "AndroidManifest.xml" or n.startswith("res/") and not n.endswith("/"):
                dest = os.path.join(aar_dir, tag, n)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                with open(dest, "wb") as f:
                    f.write(z.read(n))
for n, parts in services.items():
    dest = os.path.join(classes, n)
    os.makedirs(os.path.dirname(dest), exist_ok=True)
    with open(dest, "w") as f:
        f.write("\n".join(p.strip() for p in parts) + "\n")
with open(stamp, "w") as f:
    f.write(key)
