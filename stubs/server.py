#!/usr/bin/env python3
"""Stand-in server for the places the app reads and that can't be reached here: the singing
service's API (JSON POSTs under /v2/), its profile web pages (GET /<handle>), the settings address
(/settings) and the media files (/media/<name>). Every answer is computed from the request and
stubs/data.json; media URLs carry this server's own address, taken from the request's Host.

Usage: python3 stubs/server.py [port]   (default 8765, on loopback)
"""
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA_DIR = os.path.join(HERE, "media")
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
ACCOUNTS = {a["accountId"]: a for a in DATA["accounts"]}
ARRS = {a["key"]: a for a in DATA["arrangements"]}
PERFS = {p["performanceKey"]: p for p in DATA["performances"]}
CONTENT_TYPES = {"jpg": "image/jpeg", "png": "image/png", "mp3": "audio/mpeg", "m4a": "audio/mp4", "mp4": "video/mp4"}

# Generated media: name -> size in bytes. Pictures are real files in stubs/media.
MEDIA = {}
for _p in DATA["performances"]:
    MEDIA[_p["performanceKey"] + ".m4a"] = _p["audio"]
    if "video" in _p:
        MEDIA[_p["performanceKey"] + ".mp4"] = _p["video"]
for _a in DATA["arrangements"]:
    for _r in _a["norm"] + _a["orig"]:
        if "size" in _r:
            MEDIA[_r["file"]] = _r["size"]


def account_id(value):
    try:
        return int(str(value))
    except ValueError:
        return None


def page(items, body):
    offset = int(body.get("offset", 0))
    limit = int(body.get("limit", 25))
    chunk = items[offset:offset + limit]
    nxt = offset + limit if offset + limit < len(items) else -1
    return nxt, chunk


def matches(term, *fields):
    term = (term or "").lower()
    return any(term in (f or "").lower() for f in fields)


class Answers:
    """Builds the API's objects for one request's host."""

    def __init__(self, host):
        self.host = host

    def media(self, name):
        return "%s/media/%s" % (self.host, name)

    def icon(self, acc, names=False):
        out = {"accountId": acc["accountId"], "handle": acc["handle"], "picUrl": self.media(acc["pic"])}
        if names:
            for key in ("firstName", "lastName"):
                if key in acc:
                    out[key] = acc[key]
        return out

    def children(self, perf):
        return [p for p in DATA["performances"] if p.get("seed") == perf["performanceKey"]]

    def perf_icon(self, p):
        arr = ARRS[p["arr"]]
        joins = self.children(p)
        if "seed" in p:
            recent = [PERFS[p["seed"]]["owner"]]
        else:
            recent = [j["owner"] for j in joins[-3:]]
        out = {
            "performanceKey": p["performanceKey"], "title": p["title"], "artist": arr["artist"],
            "createdAt": p["createdAt"], "video": "video" in p, "coverUrl": self.cover(arr),
            "accountIcon": self.icon(ACCOUNTS[p["owner"]]),
            "recentTracks": [{"accountIcon": self.icon(ACCOUNTS[a])} for a in recent],
            "shortTermRenderedUrl": self.media(p["performanceKey"] + ".m4a"),
            "childCount": len(joins), "ensembleType": p["ensembleType"],
        }
        if "video" in p:
            out["videoRenderedMp4Url"] = self.media(p["performanceKey"] + ".mp4")
        return out

    def performance(self, p):
        out = self.perf_icon(p)
        out.update({"message": p["message"], "totalListens": p["totalListens"], "totalLoves": p["totalLoves"],
                    "arrVersion": self.arr_version(ARRS[p["arr"]])})
        if "video" in p:
            out["videoLength"] = p["videoLength"]
        return out

    def cover(self, arr):
        for r in arr["norm"] + arr["orig"]:
            if r["file"].endswith(".jpg"):
                return self.media(r["file"])
        return ""

    def resources(self, items):
        out = []
        for r in items:
            size = r.get("size") or os.path.getsize(os.path.join(MEDIA_DIR, r["file"]))
            out.append({"id": r["id"], "url": self.media(r["file"]), "contentType": r["contentType"], "size": size})
        return out

    def arr_version(self, a):
        arr = {k: a[k] for k in ("key", "name", "artist", "createdAt", "totalPlays", "totalVotes")}
        arr["ownerAccountIcon"] = self.icon(ACCOUNTS[a["owner"]], names=True)
        return {"arr": arr, "normResources": self.resources(a["norm"]), "origResources": self.resources(a["orig"])}

    def arr_lite(self, a):
        return {"arrangementVersionLite": {
            "key": a["key"], "name": a["name"], "artist": a["artist"], "arrCreatedAt": a["createdAt"],
            "coverUrl": self.cover(a), "ownerAccountIcon": self.icon(ACCOUNTS[a["owner"]])}}

    def api(self, path, body):
        """The "data" object answering one API call; empty when the key is unknown."""
        perfs = DATA["performances"]
        if path == "/v2/performance":
            p = PERFS.get(body.get("performanceKey"))
            return {"performance": self.performance(p)} if p else {}
        if path == "/v2/performance/children":
            p = PERFS.get(body.get("performanceKey"))
            if not p:
                return {}
            nxt, chunk = page(self.children(p), body)
            return {"next": nxt, "performanceIcons": [self.perf_icon(c) for c in chunk]}
        if path in ("/v2/user/profile", "/v2/user/blurb"):
            acc = ACCOUNTS.get(account_id(body.get("accountId")))
            if not acc:
                return {}
            if path.endswith("profile"):
                return {"accountIcon": self.icon(acc)}
            return {"blurb": acc["blurb"]} if "blurb" in acc else {}
        if path in ("/v2/performance/byPerformer", "/v2/performance/favorite"):
            acc = ACCOUNTS.get(account_id(body.get("accountId")))
            if not acc:
                return {}
            if path.endswith("byPerformer"):
                items = [p for p in perfs if p["owner"] == acc["accountId"]]
            else:
                items = [PERFS[k] for k in acc["favorites"]]
            nxt, chunk = page(items, body)
            return {"next": nxt, "performanceIcons": [self.perf_icon(p) for p in chunk]}
        if path == "/v2/arr/owned":
            owner = account_id(body.get("ownerAccountId"))
            if owner not in ACCOUNTS:
                return {}
            nxt, chunk = page([a for a in DATA["arrangements"] if a["owner"] == owner], body)
            return {"next": nxt, "arrVersionLites": [self.arr_lite(a) for a in chunk]}
        if path == "/v2/arr":
            a = ARRS.get(body.get("arrKey"))
            return {"arrVersion": self.arr_version(a)} if a else {}
        if path == "/v2/search":
            return self.search(body)
        return None

    def search(self, body):
        term = body.get("term", "")
        kind = body.get("resultType")
        if kind == "SONG":
            found = [a for a in DATA["arrangements"] if matches(term, a["name"], a["artist"])]
            key, build = "songs", self.arr_lite
        elif kind == "ACCOUNT":
            found = [a for a in DATA["accounts"]
                     if matches(term, a["handle"], a.get("firstName"), a.get("lastName"))]
            key, build = "accts", lambda a: self.icon(a, names=True)
        elif kind in ("ACTIVESEED", "RECORDING"):
            found = [p for p in DATA["performances"] if matches(term, p["title"], ACCOUNTS[p["owner"]]["handle"])]
            if kind == "ACTIVESEED":
                found = [p for p in found if "seed" not in p and p["ensembleType"] != "SOLO"]
            key, build = ("seeds" if kind == "ACTIVESEED" else "recs"), self.perf_icon
        else:
            return {}
        nxt, chunk = page(found, body)
        return {"next": nxt, key: [build(x) for x in chunk]}

    def profile_page(self, handle):
        acc = next((a for a in DATA["accounts"] if a["handle"].lower() == handle.lower()), None)
        if not acc:
            return None
        user = {"account_id": acc["accountId"], "pic_url": self.media(acc["pic"]), "handle": acc["handle"]}
        store = '{"Profile":{"user":%s,"followingConfig":{"enabled":true}}}' % json.dumps(user, separators=(",", ":"))
        return "<!DOCTYPE html><html><head><title>%s</title></head><body><script>window.DataStore = %s;</script></body></html>" % (
            acc["handle"], store)


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        if os.environ.get("SAVER_SERVER_LOG"):
            super().log_message(fmt, *args)

    def answers(self):
        return Answers("http://" + self.headers.get("Host", "localhost"))

    def send(self, code, ctype, body):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj):
        self.send(200, "application/json; charset=utf-8", json.dumps(obj).encode("utf-8"))

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        raw = self.rfile.read(length) if length else b""
        try:
            body = json.loads(raw.decode("utf-8") or "{}")
        except ValueError:
            return self.send(400, "text/plain", b"bad json")
        path = urlparse(self.path).path
        if path == "/settings":
            return self.send_json(DATA["settings"])
        data = self.answers().api(path, body)
        if data is None:
            return self.send(404, "text/plain", b"not found")
        self.send_json({"data": data})

    def do_GET(self):
        path = unquote(urlparse(self.path).path)
        if path == "/settings":
            return self.send_json(DATA["settings"])
        if path.startswith("/media/"):
            return self.media(path[len("/media/"):])
        page_html = self.answers().profile_page(path.strip("/"))
        if page_html is None:
            return self.send(404, "text/html", b"<html><body>Page not found</body></html>")
        self.send(200, "text/html; charset=utf-8", page_html.encode("utf-8"))

    def media(self, name):
        ctype = CONTENT_TYPES.get(name.rsplit(".", 1)[-1].lower(), "application/octet-stream")
        file_path = os.path.join(MEDIA_DIR, os.path.basename(name))
        if os.path.isfile(file_path):
            with open(file_path, "rb") as f:
                return self.send(200, ctype, f.read())
        size = MEDIA.get(name)
        if size is None:
            return self.send(404, "text/plain", b"not found")
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(size))
        self.end_headers()
        # Sent in 4 KB pieces at about 400 KB/s, as over a network, so progress can be followed.
        pattern = (name.encode("utf-8") + b"\0") * 512
        sent = 0
        while sent < size:
            chunk = pattern[:min(4096, size - sent)]
            self.wfile.write(chunk)
            sent += len(chunk)
            time.sleep(0.01)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stand-in server on port %d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
