#!/usr/bin/env python3
"""Links the app's resources with Debian's aapt (v1) and writes what Robolectric reads.

usage: res.py <app main dir> <aar dir> <framework-res.apk> <target dir>
Makes <target>/manifest/AndroidManifest.xml (the app's, merged with the AARs' components),
<target>/aar-res (AAR res rewritten where aapt2-only syntax trips aapt v1), R.java under
<target>/generated-sources/r, <target>/resources.ap_ and the test config that points Robolectric
at them.
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

main, aar_dir, framework, target = sys.argv[1:5]
A = "{http://schemas.android.com/apk/res/android}"
T = "{http://schemas.android.com/tools}"
ET.register_namespace("android", A[1:-1])
ET.register_namespace("tools", T[1:-1])

app_tree = ET.parse(os.path.join(main, "AndroidManifest.xml"))
app = app_tree.getroot()
pkg = app.get("package")
application = app.find("application")
names = {(e.tag, e.get(A + "name")): e for e in application}
perms = {e.get(A + "name") for e in app.findall("uses-permission")}
libs = sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []
packages, res_dirs = [], []


def strip_tools(e):
    for k in [k for k in e.attrib if k.startswith(T)]:
        del e.attrib[k]
    for c in e:
        strip_tools(c)


for lib in libs:
    mf = os.path.join(aar_dir, lib, "AndroidManifest.xml")
    if not os.path.exists(mf):
        continue
    text = open(mf, encoding="utf-8").read().replace("${applicationId}", pkg)
    root = ET.fromstring(text)
    if root.get("package"):
        packages.append(root.get("package"))
    for p in root.findall("uses-permission"):
        if p.get(A + "name") not in perms and p.get(T + "node") != "remove":
            perms.add(p.get(A + "name"))
            strip_tools(p)
            app.insert(0, p)
    lib_app = root.find("application")
    for e in (lib_app if lib_app is not None else []):
        key = (e.tag, e.get(A + "name"))
        if e.get(T + "node") == "remove":
            continue
        strip_tools(e)
        if key in names:  # same component from several AARs: merge its meta-data
            have = {m.get(A + "name") for m in names[key]}
            for m in e:
                if m.get(T + "node") != "remove" and m.get(A + "name") not in have:
                    names[key].append(m)
            continue
        names[key] = e
        application.append(e)
    src = os.path.join(aar_dir, lib, "res")
    if os.path.isdir(src):
        res_dirs.append((lib, src))
strip_tools(app)
os.makedirs(os.path.join(target, "manifest"), exist_ok=True)
manifest = os.path.join(target, "manifest", "AndroidManifest.xml")
app_tree.write(manifest, encoding="utf-8", xml_declaration=True)

# AAR resources, rewritten for aapt v1
fixed = os.path.join(target, "aar-res")
shutil.rmtree(fixed, ignore_errors=True)
S = []
for lib, src in res_dirs:
    dst = os.path.join(fixed, lib)
    for d in os.listdir(src):
        m = re.search(r"-v(\d+)$", d)
        if m and int(m.group(1)) > 29:
            continue  # needs a newer framework than aapt's
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            s = open(os.path.join(src, d, f), "rb").read()
            if d.startswith("values") and f.endswith(".xml"):
                t = s.decode("utf-8")
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', t)
                t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                t = re.sub(r'<item name="android:lStar">[^<]*</item>', '', t)
                s = t.encode("utf-8")
            elif f.endswith(".xml"):
                s = re.sub(rb'\s+android:lStar="[^"]*"', b"", s)
            open(os.path.join(dst, d, f), "wb").write(s)
    S += ["-S", dst]

gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", os.path.join(main, "res")] + S
cmd += ["-I", framework, "-J", gen, "-F", os.path.join(target, "resources.ap_")]
if os.path.isdir(os.path.join(main, "assets")):
    cmd += ["-A", os.path.join(main, "assets")]
extra = sorted(set(p for p in packages if p != pkg))
if extra:
    cmd += ["--extra-packages", ":".join(extra)]
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode:
    sys.stderr.write(r.stdout + r.stderr)
    sys.exit(r.returncode)

cfg = os.path.join(target, "generated-test-resources", "com", "android", "tools")
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % os.path.abspath(manifest))
    f.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(target, "resources.ap_")))
    f.write("android_custom_package=%s\n" % pkg)
    if os.path.isdir(os.path.join(main, "assets")):
        f.write("android_merged_assets=%s\n" % os.path.abspath(os.path.join(main, "assets")))
