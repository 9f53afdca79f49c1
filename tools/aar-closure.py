#!/usr/bin/env python3
"""Flatten the Android (AAR + JAR) dependency graph the way Gradle would, and print
it as a Maven <dependency> list in which every entry has a *:* exclusion.

Why: AndroidX/Material POMs are not Maven-friendly:
  * strict ranges such as [1.7.1] make Maven fail with "Could not resolve version conflict";
  * AAR dependencies are often declared without <type>aar</type> (all of material's are),
    so Maven would look for a .jar that does not exist;
  * version alignment inside an AndroidX group (e.g. all androidx.lifecycle at one version)
    lives only in Gradle module metadata (.module "dependencyConstraints").
So: highest requested version wins, Gradle-module constraints are honoured for modules
already in the graph, POM <packaging> decides aar/jar, KMP "pom"-packaged roots are
walked but not emitted.  POM and .module files are fetched with Maven itself
(dependency:resolve on a throw-away pom), i.e. with the ordinary client.

Usage: tools/aar-closure.py [--pin g:a:v]... [--drop g:a]... g:a:v [g:a:v ...]
"""
import json, os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

REPO = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))
NS = {"m": "http://maven.apache.org/POM/4.0.0"}
_tried = set()

def path(g, a, v, ext):
    return os.path.join(REPO, g.replace(".", "/"), a, v, f"{a}-{v}.{ext}")

def fetch(coords, ext):
    missing = [c for c in coords if not os.path.isfile(path(*c, ext)) and (c, ext) not in _tried]
    if not missing:
        return
    _tried.update((c, ext) for c in missing)
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        f"<type>{ext}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
        f"</exclusion></exclusions></dependency>" for g, a, v in missing)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                    '<groupId>tmp</groupId><artifactId>tmp</artifactId><version>1</version>'
                    f'<dependencies>{deps}</dependencies></project>')
        subprocess.run(["mvn", "-B", "-q", "-f", os.path.join(d, "pom.xml"), "dependency:resolve"],
                       capture_output=True, text=True)
    if ext == "pom":
        for c in missing:
            if not os.path.isfile(path(*c, "pom")):
                sys.exit(f"cannot fetch POM for {':'.join(c)}")

def vkey(v):
    out = []
    for p in re.split(r"[.\-]", v):
        if p.isdigit():
            out.append((2, int(p), 0))
        else:
            q = {"alpha": 0, "beta": 1, "rc": 2}.get(re.sub(r"\d+", "", p.lower()), 0)
            out.append((0, q, int(re.sub(r"\D", "", p) or 0)))
    return out + [(1, 0, 0)]

def clean_version(v):
    v = v.strip()
    return v.strip("[]()").split(",")[0].strip() if v[:1] in "[(" else v

def read_pom(g, a, v):
    root = ET.parse(path(g, a, v, "pom")).getroot()
    pk = root.find("m:packaging", NS)
    props = {"project.version": v, "version": v}
    for p in root.findall("m:properties/*", NS):
        props[p.tag.split("}")[1]] = (p.text or "").strip()
    deps = []
    for d in root.findall("m:dependencies/m:dependency", NS):
        t = lambda k: (d.find("m:" + k, NS).text.strip() if d.find("m:" + k, NS) is not None else None)
        if (t("scope") or "compile") not in ("compile", "runtime") or t("optional") == "true" or not t("version"):
            continue
        dv = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), t("version"))
        deps.append((t("groupId"), t("artifactId"), clean_version(dv)))
    return (pk.text.strip() if pk is not None else "jar"), deps

def read_constraints(g, a, v):
    f = path(g, a, v, "module")
    if not os.path.isfile(f):
        return []
    out = []
    for var in json.load(open(f)).get("variants", []):
        if var.get("attributes", {}).get("org.gradle.usage") != "java-runtime":
            continue
        for c in var.get("dependencyConstraints", []):
            ver = c.get("version", {})
            cv = ver.get("strictly") or ver.get("requires")
            if cv:
                out.append((c["group"], c["module"], clean_version(cv)))
        break
    return out

def main(argv):
    pins, drops, roots, it = {}, set(), [], iter(argv)
    for x in it:
        if x == "--pin":
            g, a, v = next(it).split(":"); pins[(g, a)] = v
        elif x == "--drop":
            drops.add(tuple(next(it).split(":")))
        else:
            g, a, v = x.split(":"); roots.append((g, a, v))
    sel = {}
    for _ in range(50):
        req, seen, queue = {}, set(), []
        for g, a, v in roots:
            req.setdefault((g, a), []).append(v); queue.append((g, a))
        while queue:                                   # walk the graph under the current selection
            fetch([(g, a, pins.get((g, a)) or sel.get((g, a)) or max(req[(g, a)], key=vkey)) for g, a in queue if (g, a) not in drops], "pom")
            nxt = []
            for g, a in queue:
                if (g, a) in seen or (g, a) in drops:
                    continue
                seen.add((g, a))
                v = pins.get((g, a)) or sel.get((g, a)) or max(req[(g, a)], key=vkey)
                for dg, da, dv in read_pom(g, a, v)[1]:
                    req.setdefault((dg, da), []).append(dv)
                    if (dg, da) not in seen: nxt.append((dg, da))
            queue = nxt
        seen -= drops
        fetch([(g, a, pins.get((g, a)) or max(req[(g, a)], key=vkey)) for g, a in seen], "module")
        new = {ga: pins.get(ga) or max(req[ga], key=vkey) for ga in seen}
        for ga in list(seen):                          # Gradle dependencyConstraints (group alignment)
            for cg, ca, cv in read_constraints(*ga, new[ga]):
                if (cg, ca) in new and (cg, ca) not in pins and vkey(cv) > vkey(new[(cg, ca)]):
                    new[(cg, ca)] = cv
        if new == sel:
            break
        sel = new
    fetch([(g, a, v) for (g, a), v in sel.items()], "pom")
    # emit in dependency order (a library after everything it depends on): the resource step
    # overlays AAR res folders in this order, so a library overrides its dependencies
    order, done = [], set()
    def visit(ga):
        if ga in done or ga not in sel:
            return
        done.add(ga)
        for dg, da, _ in sorted(read_pom(*ga, sel[ga])[1]):
            visit((dg, da))
        order.append(ga)
    for g, a, _ in roots:
        visit((g, a))
    rows = [(g, a, sel[(g, a)], read_pom(g, a, sel[(g, a)])[0]) for g, a in order]
    rows = [r for r in rows if r[3] != "pom"]
    for g, a, v, p in rows:
        typ = "" if p in ("jar", "bundle") else f"<type>{p}</type>"
        print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}"
              f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
    sys.stderr.write(f"{len(rows)} artifacts: {sum(r[3] == 'aar' for r in rows)} aar, "
                     f"{sum(r[3] != 'aar' for r in rows)} jar\n")

main(sys.argv[1:])
