#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
classes into target/classes, rewrites their res/ into what Debian's aapt (v1) accepts, and links
src/main/res with them into R.java for every package and the resources.ap_ that Robolectric loads."""
import glob, os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
own_packages = sys.argv[3].split(":")
unpacked, classes, gen = f"{target}/aar-res", f"{target}/classes", f"{target}/generated-sources/r"
shutil.rmtree(unpacked, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
res_dirs, packages = [], []
for aar in sorted(glob.glob(f"{target}/aar/*.aar")):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        z.extractall(f"{unpacked}/{name}")
    for jar in [f"{unpacked}/{name}/classes.jar"] + glob.glob(f"{unpacked}/{name}/libs/*.jar"):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist()
                                       if not n.startswith("META-INF") and not n.endswith("module-info.class")])
    manifest = open(f"{unpacked}/{name}/AndroidManifest.xml").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    res = f"{unpacked}/{name}/res"
    if os.path.isdir(res):
        res_dirs.append(res)

# aapt v1 knows resources up to API 29 only: drop newer qualified folders and attributes.
files = []
for res in res_dirs:
    for d in os.listdir(res):
        m = re.search(r"-v(\d+)", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(f"{res}/{d}")
    files += glob.glob(f"{res}/*/*.xml")
macros = {}
for f in files:
    for k, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()):
        macros[k] = v
for f in files:
    text = old = open(f).read()
    while "@macro/" in text:
        text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'\s*<item name="android:lStar"[^>]*>[^<]*</item>', "", text)
    text = re.sub(r'\s*<attr format="[^"]*" name="android:lStar"/>|\s*<attr name="android:lStar"[^>]*/>', "", text)
    text = re.sub(r'\s*android:lStar="[^"]*"', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr )format="[^"]*" (name="android:[^"]+")', r"\1\2", text)
    text = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r"\1", text)
    text = re.sub(r'<dimen (name="[^"]+")>(\d+%)</dimen>', r'<item \1 type="dimen" format="fraction">\2</item>', text)
    if "/layout" in f:
        text = re.sub(r'"@id/', '"@+id/', text)
    if text != old:
        open(f, "w").write(text)

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-J", gen,
       "-M", f"{base}/src/main/AndroidManifest.xml", "-S", f"{base}/src/main/res"]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk",
        "--extra-packages", ":".join(own_packages + packages), "-F", f"{target}/resources.ap_"]
sys.exit(subprocess.call(cmd))
